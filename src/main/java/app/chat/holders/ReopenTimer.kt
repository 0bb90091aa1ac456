package app.chat.holders

import android.os.CountDownTimer
import listeners.ChatStateListener

/**
 * Counts down the time an ended chat can still be reopened: the screen gets each tick, and
 * refreshes the chat's status when the time is up.
 */
class ReopenTimer(millisInFuture: Long, private val listener: ChatStateListener) :
    CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        listener.onTimerTick(millisUntilFinished)
    }

    override fun onFinish() {
        listener.onChatStatusRefresh()
    }
}
