/*
 * Sends a visitor's text message to the server in the background. send launches a coroutine on a
 * shared IO scope and calls MessageApi.sendMessage with the screen name, the visitor id from the
 * chat session and the visitor name. It then maps the outcome onto ExportListener callbacks. A
 * failed result or a thrown exception becomes onError, with -1 when no code is known, and
 * onComplete always follows.
 */
package app.chat.transcript

import app.remote.MessageApi
import app.repository.SettingsRepository
import app.session.ChatSession
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import upload.UploadFileType

/**
 * Sends one text message of the visitor into the chat [chatId], whose conversation on the server is
 * [visitId] (the chat's visitorid), and reports to [callback]: onSuccess or onError(messageId, code,
 * message), then onComplete in every case.
 */
class ChatRequest(
    private val messageId: String?,
    private val visitId: String?,
    private val message: String?,
    private val chatId: String?,
    private val callback: ExportListener?
) {
    /**
     * send returns at once. The callbacks run on an IO thread, so listeners that touch views must
     * switch to the main thread themselves.
     */
    fun send() {
        scope.launch {
            try {
                val response = MessageApi().sendMessage(
                    screenName = SettingsRepository.getInstance().screenName,
                    conversationId = visitId,
                    messageId = messageId,
                    visitorId = MobilistenInitProvider.e()?.let { ChatSession.getInstance(it).getVisitorId() },
                    visitorName = LiveChatUtil.getVisitorName(),
                    uniqueId = null,
                    text = message,
                    reply = null,
                    files = null,
                    fileName = null,
                    uploadFileType = UploadFileType.Text,
                    attachmentType = null,
                    onProgress = { _, _ -> },
                    isEdit = false,
                    isReply = false,
                    isWmsFailedRetry = null
                )
                if (response.isSuccess) {
                    callback?.onSuccess()
                } else {
                    callback?.onError(messageId, response.error?.code ?: -1, response.error?.message)
                }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
                callback?.onError(messageId, -1, e.message)
            } finally {
                callback?.onComplete()
            }
        }
    }

    private companion object {
        /**
         * The SupervisorJob keeps one failed send from cancelling the others that share the scope.
         * The scope is never cancelled, so sends outlive the screen that started them.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
