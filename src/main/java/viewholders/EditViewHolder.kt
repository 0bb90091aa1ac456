package viewholders

import android.os.CountDownTimer
import listeners.ChatStateListener

/**
 * The countdown shown while the visitor waits in the queue: each tick gives the listener the
 * milliseconds left, down to 0 when the time is up.
 */
class EditViewHolder(millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {

    private var listener: ChatStateListener? = null

    fun setListener(listener: ChatStateListener?) {
        this.listener = listener
    }

    override fun onTick(millisUntilFinished: Long) {
        listener?.setTimerText(millisUntilFinished)
    }

    override fun onFinish() {
        listener?.setTimerText(0L)
    }
}
