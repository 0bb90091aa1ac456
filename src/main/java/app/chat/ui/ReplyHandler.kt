/*
 * Turns a reply request on a message into reply state: it stores the message's uniqueID in
 * chatViewModel.replyMessageUId, then binds the fragment's reply UI. Null messages are ignored.
 */
package app.chat.ui

import app.model.MessageAction
import operations.MessageOperation.MessageOperationData
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class ReplyHandler(private val fragment: ChatFragment) : (Message?) -> Unit {

    override fun invoke(message: Message?) = onReplyRequested(message)

    private fun onReplyRequested(message: Message?) {
        if (message != null) {
            fragment.chatViewModel.replyMessageUId.value = message.uniqueID
            fragment.bindReplyOrEditState(MessageOperationData(message, MessageAction.Reply))
        }
    }
}
