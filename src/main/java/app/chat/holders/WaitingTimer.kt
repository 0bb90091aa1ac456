package app.chat.holders

import android.os.CountDownTimer
import listeners.ChatStateListener

/** Counts down the time a waiting chat waits for an operator, a tick a second. */
class WaitingTimer(millisInFuture: Long, private val listener: ChatStateListener) :
    CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        listener.onTick((millisUntilFinished / 1000).toInt())
    }

    override fun onFinish() {
        listener.onFinish()
    }
}
