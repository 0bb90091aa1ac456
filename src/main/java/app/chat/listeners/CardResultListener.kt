package app.chat.listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Receives what the visitor answers on a chat card: the text shown in the chat, the type of the
 * answer, the value sent and the id it answers (null for none). The chat screen implements it.
 */
fun interface CardResultListener {
    fun onInputAction(message: String, repliedMessageType: Message.MessageType?, repliedMessageContent: Any?, repliedMessageId: String?)
}
