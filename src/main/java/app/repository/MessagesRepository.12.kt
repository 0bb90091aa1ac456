package app.repository

import E9.P_2
import K9.k_2
import android.app.Application
import com.google.gson.Gson
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.mapper.g
import com.zoho.livechat.android.modules.messages.data.repository.mapper.h
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.coroutines.coroutineContext
import ya.y0_2

class MessagesRepository private constructor(private val application: Application) : X8.a_2 {
    companion object {
        private val lock = Any()
        private var instance: MessagesRepository? = null

        /**
         * The lock makes concurrent first calls build one instance. Later calls ignore the
         * application they pass.
         */
        fun getInstance(application: Application) = synchronized(lock) {
            instance ?: MessagesRepository(application).also { instance = it }
        }
    }

    private val chatRepository by lazy { Q8.a_2() }
    private val chatSession by lazy { V7.a_2() }
    private val feedbackConfig by lazy { w7.a_2() }
    private val conversationsLocalDataSource by lazy { ConversationsLocalDataSource() }
    private val appDataSource by lazy { e8.a_2.j.a(application) }
    private val gson by lazy { Gson() }
    private val preferences by lazy { V7.a_2.b.b(application) }

    // Tells whether the feedback card of an ended chat has outlived its validity duration.
    // A system property, when set, gives the duration directly; otherwise the stored value is taken as minutes.
    private val isFeedbackExpired: (Boolean, String) -> Boolean = { isSkipped, chatId ->
        LiveChatUtil.log("FeedbackTest")
        var isExpired: Boolean? = null
        val expiryDuration = System.getProperty("feedback_cards_deletion_expiry_duration", null)?.toLongOrNull()
            ?: ((preferences.B(X7.a_2.a(Y7.a_2.FeedbackValidityDuration), 86400L).b() ?: 86400L) * 60 * 1000)
        val currentTime = R6.b_2.f()
        var result = false
        if (!isSkipped || preferences.m(X7.a_2.a(Y7.a_2.ShowFeedbackAfterSkip)).b() != true) {
            val chat = conversationsLocalDataSource.getChat(chatId)
            if (chat != null) {
                // With no system property, the stored value is in minutes, so the default 86400
                // becomes 86400 * 60 * 1000 = 5,184,000,000 ms. A property value is used as given,
                // with no unit conversion.
                if (k_2.d(chat.chatEndTime, 0) && currentTime > chat.chatEndTime + expiryDuration) {
                    result = true
                }
                isExpired = result
            }
            result = k_2.i(isExpired)
        }
        result
    }

    // Resends a stored message, or the messages chained to it, and reports whether its file is a large one.
    override suspend fun z(
        localId: String,
        uniqueID: String
    ): SalesIQResult<Boolean> {
        var isFileFromCamera = false
        var retryResult: SalesIQResult<Unit>? = null
        val result = chatRepository.y(null, localId, null, uniqueId = uniqueID)
        if (result.d()) {
            val message = result.b()?.g(application, gson, isFeedbackExpired = isFeedbackExpired)
            if (!k_2.e(message?.extras?.chainedMessageIds)) {
                val hasExtras = k_2.e(message?.extras)
                // Read before the call below that takes a new status, because the retry type
                // chosen later depends on whether this was WmsFailure.
                val previousStatus = message?.status
                I(
                    localId,
                    uniqueID,
                    if (hasExtras) Message.f_2.Uploading else Message.f_2.Sending
                )
                if (hasExtras) {
                    // Registers the current job as the upload of this message
                    val uploadJobs = P_2.C
                    uploadJobs["${localId}_$uniqueID"] = y0_2.l(coroutineContext)
                }
                takeIf { k_2.e(message) && k_2.e(message?.conversationId) }?.let {
                    val extras = message!!.extras
                    // The threshold is 50 * 1024 * 1000 = 51,200,000 bytes. The flag is set only
                    // on this single-message path and never for chained messages.
                    if (k_2.r(extras?.localFileSize) >= (50 * 1024 * 1000)) {
                        isFileFromCamera = true
                    }
                    retryResult = j(
                        message.acknowledgementKey,
                        localId,
                        message.conversationId!!,
                        uniqueID,
                        message.replyTo?.uniqueID,
                        message.content,
                        message.messageType,
                        message.attachment,
                        message.extras,
                        message.respondedMessage,
                        null,
                        if (previousStatus == Message.f_2.WmsFailure) RetryType.WmsFailedRetry else RetryType.GeneralRetry
                    )
                }
            } else {
                val chainedMessages = chatRepository.E(message?.extras?.chainedMessageIds!!).h(application, gson)
                var hasWmsFailure = false
                for (chainedMessage in chainedMessages) {
                    // Latches once any chained message had WmsFailure, so later statuses cannot
                    // clear it. Every chained message still gets its status updated.
                    if (!hasWmsFailure) {
                        hasWmsFailure = chainedMessage.status == Message.f_2.WmsFailure
                    }
                    chatRepository.d0(
                        chainedMessage.chatId,
                        chainedMessage.id,
                        if (k_2.f(chainedMessage.extras?.localFilePath)) Message.f_2.Uploading else Message.f_2.Sending
                    )
                }
                retryResult = x(
                    message!!.acknowledgementKey,
                    message.chatId,
                    message.conversationId!!,
                    chainedMessages,
                    if (hasWmsFailure) RetryType.WmsFailedRetry else RetryType.GeneralRetry
                )
            }
        }
        val messageResult = result.map { isFileFromCamera }
        // If a retry ran, its result is returned, failure included. Otherwise the lookup result is
        // returned, so a failed lookup propagates as a failure.
        return retryResult?.map { isFileFromCamera } ?: messageResult.map { isFileFromCamera }
    }

    /**
     * WmsFailedRetry is chosen when the message, or any of its chained messages, last had status
     * WmsFailure.
     */
    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    suspend fun sendRequest(request: y7.a_2) {
        // When the check on the session value fails, the request is dropped without error.
        takeIf { k_2.e(chatSession.I()) }?.let {
            feedbackConfig.f(chatSession.I()!!, request)
        }
    }
}
