/*
 * Sends one message through a ChatRequest built from the fragment's current chat, after first
 * clearing the input field. The request's result goes to a MessageSendCallback for the same
 * message.
 */
package app.chat.ui

import app.chat.transcript.ChatRequest as MessageSender
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class SendMessageAction(
    private val fragment: ChatFragment,
    private val message: Message
) : () -> Unit {

    override fun invoke() {
        val msgEditText = fragment.chatViewHolder.msgEditText
        msgEditText.setText("")
        val sender = MessageSender(
            message = message.content,
            visitId = fragment.chat?.visitorid,
            messageId = message.id,
            chatId = fragment.chat?.chid,
            callback = MessageSendCallback(fragment, message)
        )
        sender.send()
    }
}
