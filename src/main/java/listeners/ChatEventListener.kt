package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Events on the messages already in the chat, and text the visitor sends from outside the input. */
interface ChatEventListener {
    fun onMessageEdited(salesIQMessage: Message)

    fun onMessageRead(salesIQMessage: Message)

    fun onMessageAction(message: Message)

    fun onTextChanged2(text: String)
}
