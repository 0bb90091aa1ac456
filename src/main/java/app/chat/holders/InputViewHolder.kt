package app.chat.holders

import android.os.CountDownTimer
import listeners.ChatStateListener

/**
 * The countdown of the time left to answer (the response timer under the input): the callback
 * gets the seconds left each tick, and is told when the time is up.
 */
open class InputViewHolder(millisInFuture: Long, interval: Long) : CountDownTimer(millisInFuture, interval) {

    private var callback: ChatStateListener? = null

    fun setCallback(callback: ChatStateListener?) {
        this.callback = callback
    }

    override fun onTick(millisUntilFinished: Long) {
        callback?.onTick((millisUntilFinished / 1000).toInt())
    }

    override fun onFinish() {
        callback?.onFinish()
    }
}
