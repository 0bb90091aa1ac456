package app.chat.holders

import android.os.CountDownTimer
import listeners.ChatStateListener

/**
 * Counts down the estimated time in the queue, a tick a second: the screen shows the seconds
 * left and refreshes the chat's status when the time is up.
 */
class QueueTimer(millisInFuture: Long, private val listener: ChatStateListener) :
    CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        listener.setTimerText(millisUntilFinished)
    }

    override fun onFinish() {
        listener.onChatStatusRefresh()
    }
}
