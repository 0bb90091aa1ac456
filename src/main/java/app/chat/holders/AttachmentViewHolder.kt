package app.chat.holders

import listeners.ChatStateListener

/**
 * The countdown of a chat's time left (in the chat [chatId]): every [interval] ms the listener
 * gets the seconds remaining, and it is told when the time is up.
 */
class AttachmentViewHolder(val chatId: String?, millisInFuture: Long, interval: Long) :
    InputViewHolder(millisInFuture, interval) {

    fun setListener(listener: ChatStateListener?) = setCallback(listener)
}
