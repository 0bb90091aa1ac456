/*
 * Reports the result of sending one message's chat request back to the fragment. An error is
 * recorded and passed to handleConversationError, completion clears the chat-opening flag and
 * fires the start-chat callback, and success reloads and stores the chat through resendChat.
 */
package app.chat.ui

import app.chat.transcript.ExportListener
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.launch

class MessageSendCallback(
    private val fragment: ChatFragment,
    private val message: Message
) : ExportListener {

    override fun onError(
        errMsg: String?,
        errorCode: Int,
        errorTable: String?
    ) {
        // sendChatMessage dereferences convID with !!, so the launch happens only when it is set.
        if (fragment.chat?.convID != null) {
            fragment.lifecycleScope.launch {
                sendChatMessage(fragment, errorCode, errorTable)
            }
        }
        fragment.handleConversationError(fragment.chat?.chid, errorCode)
    }

    override fun onComplete() {
        fragment.chatViewModel.setChatOpeningApiInProgress(false)
        // The callback id falls back from convID to the message's acknowledgement key, then to an
        // empty string.
        fragment.chatViewModel.invokeStartChatCallbackAsync(
            fragment.chat?.convID ?: message.acknowledgementKey ?: ""
        )
    }

    override fun onSuccess() {
        fragment.lifecycleScope.launch {
            fragment.resendChat()
        }
    }

    private suspend fun sendChatMessage(fragment: ChatFragment, code: Int, text: String?) {
        fragment.sendChatMessage(code, text)
    }
}
