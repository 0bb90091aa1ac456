package app.chat.holders

import android.os.CountDownTimer
import listeners.ChatStateListener

/**
 * The countdown of a chat's time left (in the chat [chatId]): every [interval] ms the listener
 * gets the seconds remaining, and it is told when the time is up.
 */
class AttachmentViewHolder(val chatId: String?, millisInFuture: Long, interval: Long) :
    CountDownTimer(millisInFuture, interval) {

    private var listener: ChatStateListener? = null

    fun setListener(listener: ChatStateListener?) {
        this.listener = listener
    }

    override fun onTick(millisUntilFinished: Long) {
        listener?.onTick((millisUntilFinished / 1000).toInt())
    }

    override fun onFinish() {
        listener?.onFinish()
    }
}
