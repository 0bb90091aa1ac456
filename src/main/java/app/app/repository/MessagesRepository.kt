package app.repository

import android.app.Application
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageStatus
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType
import com.zoho.livechat.android.utils.LiveChatUtil
import contracts.MessagesRepositoryContract
import result.ResultWrapper
import result.toResult
import scopes.AppScopes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class MessagesRepository private constructor(
    private val application: Application
) : MessagesRepositoryContract {

    companion object {

        @Volatile
        private var INSTANCE: MessagesRepository? = null
        private val lock = Any ()

        fun getInstance (application: Application): MessagesRepository {
            // Later calls return the first instance and ignore their application argument.
            return synchronized (lock) {
                INSTANCE ?: MessagesRepository(application).also {
                    INSTANCE = it
                }
            }
        }
    }

    internal enum class RetryType {
        GeneralRetry,
        WmsFailedRetry,
    }

    // Waits for the WMS threshold, then marks the message as WMS-failed unless it was sent meanwhile
    private fun checkWmsDelay(from: String?, chatId: String?, messageId: String?) {
         // Launched on the app scope, so the caller returns before the wait ends.
         getScope().launch {
            LiveChatUtil.log("WmsDelay, onMessageSent Success")
            // An unparsable property value skips the wait entirely; the default of "10000" waits
            // 10 seconds before checking.
            System.getProperty("wms_message_waiting_threshold_duration", "10000")?.toLongOrNull()?.let { delay(it) }
            LiveChatUtil.log("WmsDelay, onMessageSent released")
            // Reading and updating under the shared mutex keeps other holders of that lock from
            // changing the status between the check and the write.
            AppScopes.WithLock.mutex.withLock {
                LiveChatUtil.log("WmsDelay, onMessageSent inside Lock")
                val message = messageRepository.readMessage(from, chatId, offset = null, count = null, messageId = messageId).data
                // Status is stored as the enum ordinal, so it is compared by ordinal.
                if (message?.status == MessageStatus.Sent.ordinal) {
                    return@withLock
                }
                LiveChatUtil.log("WmsDelay, onMessageSent Status updated to WmsFailure")
                messageRepository.updateMessageStatus(chatId, messageId, status = MessageStatus.WmsFailure)
            }
        }
    }

    private suspend fun setMessageFailed(chatId: String?, messageId: String?) {
        updateMessageStatus (chatId, messageId, MessageStatus.Failure)
        updateMessageProgress (chatId, messageId, null)
    }

    // Chat id of the first message that belongs to a temporary, trigger or proactive chat
    override suspend fun findTempChatEntity(from: String?): ResultWrapper<String?> {
        // Failures are logged and returned as a result rather than thrown.
        val runCatching = runCatching {
            messageRepository.getMessagesByChat (from)
                .firstOrNull { it.chatId == "temp_chid" || it.chatId == "trigger_temp_chid" || it.chatId == "proactive_chid" }?.chatId
        }
        runCatching.onFailure { LiveChatUtil.log (it) }
        return runCatching.toResult()
    }

    override suspend fun handleMessageAction(chatId: String?, messageType: MessageType?) = messageRepository.handleMessageAction(chatId, messageType)

    fun getScope(): CoroutineScope = AppScopes.scope

}
