package app.repository

import android.app.Application
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.c
import com.zoho.livechat.android.modules.messages.data.repository.mapper.g
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import domain.MessagesRepositoryContract
import errors.ChatInactiveError
import errors.ChatMissingError
import errors.SyncMessagesError
import extensions.isNotNull
import extensions.toJsonObject
import extensions.toLongSafely
import java.io.File
import kotlinx.coroutines.sync.withLock
import locks.AppLocks
import result.DataResult
import sync.MessagesSync
import upload.UploadFileType

class MessagesRepository private constructor(private val application: Application) : MessagesRepositoryContract {

    private val block: (String, Int?) -> Unit = { _, _ -> }

    companion object {
        private val lock = Any()

        /**
         * The first Application passed is kept; later calls return that same instance.
         */
        fun getInstance(application: Application): MessagesRepository =
            synchronized(lock) {
                instance ?: MessagesRepository(application).also { instance = it }
            }
    }

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    override suspend fun sendMessage(
        chatId: String?,
        conversationId: String?,
        acknowledgementKey: String?,
        messageId: String?,
        messageUniqueId: String?,
        message: String?,
        messageType: Message.g_2?,
        converse: Message.Attachment?,
        contextData: Message.Extras?,
        reply: Message.RespondedMessage?,
        files: List<File>?,
        retryType: RetryType?,
        isEditMsgCallBack: Boolean,
        isReplyMsgCallBack: Boolean
    ): DataResult<Unit> {
        val screenName = getAppDataSource().getScreenName()
        val onProgress: (String, Int?) -> Unit = { progressMessageId, progress ->
            updateStatus(
                conversationId,
                progressMessageId,
                progress
            )
        }
        // Without a screen name the call fails before anything is written locally.
        if (screenName == null) {
            return SalesIQResponse.Companion.b(Throwable("screenName must not be null for sendMessage()")).c()
        } else {
            // New messages are stored locally first; retries and edits already have a local copy
            if (retryType == null && !isEditMsgCallBack) {
                val status = if (converse.isNotNull() || !files.isNullOrEmpty()) {
                    // The size is compared at 51,200,000 or more; larger attachments are stored as
                    // Failure, while smaller ones, and all text, get Uploading or Sending.
                    if (contextData?.localFileSize.toString().toLongSafely() >= 51200000L) {
                        Message.f_2.Failure
                    } else {
                        Message.f_2.Uploading
                    }
                } else {
                    Message.f_2.Sending
                }
                val existingMessage =
                    getMessagesLocalDataSource().findMessage(
                        acknowledgementKey,
                        conversationId,
                        null,
                        messageUniqueId,
                        null
                    ).data
                insertLocalMessage(
                    chatId,
                    conversationId,
                    acknowledgementKey,
                    messageId,
                    message,
                    messageType,
                    status,
                    converse,
                    contextData,
                    reply,
                    existingMessage
                )
            }

            // This runs after the local insert, so a new reply without a unique id is already
            // stored locally when this failure is returned.
            if ((isEditMsgCallBack || isReplyMsgCallBack) && messageUniqueId == null) {
                return DataResult.failure(
                    Throwable("Message unique Id must be a non null value to ${if (isEditMsgCallBack) "edit " else "reply to "} a message")
                )
            }

            val rawResponse: SalesIQResponse<Unit>
            // System property used to simulate a failed send
            if (System.getProperty("force_fail_message_sending", "false")?.toBooleanStrictOrNull() == true) {
                rawResponse =
                    SalesIQResponse.Companion.b(Throwable("Message sending failed for testing"))
            } else {
                val remoteDataSource = getMessagesRemoteDataSource()
                val visitorId = getAppDataSource().getVisitorId()
                val visitorName = getAppDataSource().getVisitorName()
                val replyJson = reply?.let { getGson().A(it) }?.toJsonObject()
                // Explicit files take precedence; the stored local path is used only when no files
                // are passed.
                val filesToUpload = files ?: contextData?.localFilePath?.let { listOf(File(it)) }
                val fileName = if (contextData?.uploadFileType == UploadFileType.VoiceNote) {
                    "Voice note.mp3"
                } else {
                    converse?.fileName
                }
                val uploadFileType = contextData?.uploadFileType ?: UploadFileType.Text
                // This is null rather than false for every other retry type, so the flag is only
                // ever passed as true or absent.
                val isWmsFailedRetry = true.takeIf { retryType == RetryType.WmsFailedRetry }
                rawResponse =
                    remoteDataSource.sendMessage(
                        screenName,
                        acknowledgementKey,
                        messageId,
                        visitorId,
                        visitorName,
                        messageUniqueId,
                        message,
                        replyJson,
                        filesToUpload,
                        fileName,
                        uploadFileType,
                        converse?.type,
                        onProgress,
                        isEditMsgCallBack,
                        isReplyMsgCallBack,
                        isWmsFailedRetry
                    )
            }

            if (rawResponse.isSuccess()) {
                // Progress is cleared only for sends that carried an attachment or file.
                if ((converse ?: files ?: contextData?.localFilePath) != null) {
                    setUploadProgress(conversationId, messageId, null)
                }
                // The check and the status update run under the shared messages mutex, so another
                // holder of the same lock cannot change the row between them.
                AppLocks.Messages.mutex.withLock {
                    val messageRoom =
                        getMessagesLocalDataSource().getMessage(
                            acknowledgementKey,
                            conversationId,
                            null,
                            null,
                            messageId
                        ).data
                    val sentMessage = messageRoom?.g(application, getGson())
                    LiveChatUtil.log(
                        "WmsDelay Message sent in API, ${if (sentMessage != null) "Message is yet to be received from WMS" else "Message has been received from WMS"}"
                    )
                    // Only when the local row still maps to a message is it moved to WaitingForWms
                    // and a delay check started; otherwise nothing more is written here.
                    if (sentMessage != null) {
                        getMessagesLocalDataSource().updateMessageStatus(
                            conversationId,
                            messageId,
                            Message.f_2.WaitingForWms
                        )
                        checkWmsDelay(acknowledgementKey, conversationId, messageId)
                    }
                }
            } else {
                // The fallback code -1 guarantees an error object, so the branches below never
                // work on a null error.
                val error = rawResponse.getError() ?: SalesIQResponse.Error(
                    errorResponse = SalesIQResponse.Error.ErrorResponse(
                        SalesIQResponse.Error.ErrorResponse.Error_2(-1, "Error is null")
                    )
                )
                error.b()?.let {
                    getConversationsLocalDataSource().handleError(
                        acknowledgementKey,
                        it
                    )
                }
                // A sync error triggers a bottom sync instead of marking the message; missing or
                // inactive chats are handled by the chat repository; any other code marks this
                // message Failure.
                when (error.b()) {
                    SyncMessagesError.code -> syncMessages(
                        chatId,
                        acknowledgementKey,
                        conversationId,
                        null,
                        null,
                        null,
                        null,
                        false,
                        MessagesSync.Direction.Bottom,
                        false,
                        false
                    )
                    ChatMissingError.code, ChatInactiveError.code ->
                        getChatRepository().markMessageFailed(conversationId, acknowledgementKey)
                    else -> getMessagesLocalDataSource().updateMessageStatus(
                        conversationId,
                        messageId,
                        Message.f_2.Failure
                    )
                }
            }
            // Both the success and failure paths return the converted raw response.
            return rawResponse.c()
        }
    }
}
