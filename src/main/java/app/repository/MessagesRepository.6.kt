package app.repository

import android.app.Application
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toResult
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import domain.MessageActions
import kotlinx.coroutines.flow.map
import result.SalesIQResult
import result.toSalesIQResult

class MessagesRepository private constructor(
    private val application: Application
) : MessageActions {
    suspend fun updateSyncTime(chatId: String?, syncTime: Long) {
        conversationsLocalDataSource.updateSyncTimeList(chatId, syncTime)
    }

    override suspend fun updateMessageStatus(
        chatId: String?,
        messageId: String?,
        status: Message.MessageStatus?
    ) = messageRepository.updateStatus(chatId, messageId, status)

    suspend fun retryWmsMessage(
        chatId: String?,
        messageId: String?
    ): SalesIQResult<Message> {
        // Without a visitor WmsId no retry is attempted.
        val wmSid = conversationContextStore
            .getVisitorWmsId()
            ?: return SalesIQResult.fromThrowable(Throwable("Visitor WmsId must not be null"))

        return messageRepository
            .retryWmsMessage(
                chatId,
                wmSid,
                messageId
            )
            ?: return SalesIQResult.fromThrowable(Throwable("Visitor WmsId must not be null"))
    }

    override fun markMessageFailed(
        chatId: String,
        messageId: String,
        progress: Int?
    ): SalesIQResult<Unit> {
        return runCatching {
            updateMessageProgress(chatId, messageId, progress)
        }.onFailure { LiveChatUtil.log(it) }.toSalesIQResult()
    }

    // Returns null without a message id; the sync time moves on only when the lookup reports false.
    private suspend fun saveMessageResponse(response: MessageResponse, chatId: String): Boolean? {
        val id = response.messageId ?: return null
        // A failed lookup is treated like a message that is already stored: no sync-time update,
        // and false is returned.
        val missingMessage = messageRepository.containsMessage(chatId, id).valueOrNull?.takeIf { !it }

        if (missingMessage != null) {
            val serverTime = response.serverTime
            updateSyncTime(chatId, serverTime)
        }
        return missingMessage != null
    }

    override suspend fun handleFailedMessage(chatId: String?, messageId: String?): SalesIQResult<Unit> {
        // Exceptions are logged and returned as a failed result. A missing message or an
        // unmappable one still ends as success.
        return runCatching {
            val messageTable = messageRepository.getMessage(null, chatId, null, messageId = messageId)
                .valueOrNull ?: return@runCatching
            val failedMessage = messageTable.toMessage(
                application,
                gson,
                failedMessage = block
            ) ?: return@runCatching

            // A null or empty chain list means only this one message is marked failed.
            if (failedMessage.extras?.chainedMessageIds.isNullOrEmpty()) {
                setMessageFailed(chatId, messageId)
                return@runCatching
            }

            // A chained message fails together with every message of its chain.
            val chainedEntities = messageRepository.saveMessages(
                failedMessage.extras?.chainedMessageIds!!
            ).takeIf { it.isNotEmpty() } ?: return@runCatching

            // An empty chain lookup or a null mapping ends quietly, with nothing marked failed.
            val messageList = chainedEntities.toMessages(
                application,
                gson,
                failedMessage = block
            ) ?: return@runCatching

            // Entities are updated under the first message's chat id. If that message has no chat
            // id, this update is skipped, but every message is still marked failed below.
            messageList.firstOrNull()?.chatId?.let { messagesChatId ->
                val messageIds = messageList.map { message ->
                    message.id
                }

                fetchMessageEntities(
                    messagesChatId,
                    messageIds,
                    Message.MessageStatus.Failure
                )
            }

            // Each message is marked with the caller's chatId, not the chat id read from the
            // message.
            messageList.forEach { message ->
                setMessageFailed(chatId, message.id)
            }
        }.onFailure { LiveChatUtil.log(it) }.toSalesIQResult()
    }

    override fun getLocalMessages(
        chatId: String
    ) = runCatching {
        // Each emitted list is filtered to this chat. runCatching covers only building the flow,
        // not errors raised while collecting it.
        sessionManager.map { messages -> messages.filter { message -> message.chatId == chatId } }
    }.onFailure { LiveChatUtil.log(it) }.toSalesIQResult()

    override suspend fun clearChatMessages(chatId: String?) =
        messageRepository.clearMessages(chatId)

    override suspend fun deleteMessage(
        chatId: String?,
        messageId: String?
    ): SalesIQResult<Unit> {
        val screenName = conversationContextStore.getScreenName()

        // A null or empty screen name never reaches the data source. It yields a protocol error
        // that names the missing variable.
        return if (screenName.isNullOrEmpty()) {
            SalesIQResponse.fromProtocolError(
                Throwable(
                    "The following variable must not be null for delete message (DELETE): " +
                            joinPairs(ArrayList<Pair<String?, String>>().apply { add(Pair(screenName, "screenName")) })
                )
            ).toResult()
        } else {
            messageDataSource
                .deleteMessage(
                    screenName,
                    chatId,
                    messageId
                ).toResult()
        }
    }

    override suspend fun fetchAllMessages(): SalesIQResult<List<Message>?> {
        return messageRepository.getAllMessages().map { entities ->
            entities.toMessages(
                application,
                gson,
                failedMessage = block
            )
        }
    }

    override suspend fun updateMessageExtras(
        chatId: String?,
        messageId: String?,
        extras: Message.Extras?
    ) = messageRepository.updateExtras(
        chatId,
        messageId,
        extras?.let { gson.u(it) }
    )

    override fun getLocalChat(
        chId: String?,
        chatId: String
    ) = messageRepository.observeMessage(
        chId,
        chatId
    ).map { messageFlow ->
        messageFlow.map { entity ->
            entity?.toMessage(
                application,
                gson,
                failedMessage = block
            )
        }
    }

    override suspend fun updateMessageFlag(
        chatId: String?,
        messageId: String?,
        isRead: Boolean?
    ) = messageRepository.updateReadStatus(
        chatId,
        messageId,
        isRead
    )

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    companion object {
        private var INSTANCE: MessagesRepository? = null
        private val LOCK = Any()

        fun getInstance(application: Application): MessagesRepository {
            synchronized(LOCK) {
                // Created once under LOCK; later calls return the first instance and ignore the
                // application they pass in.
                return INSTANCE ?: MessagesRepository(application)
                    .also { INSTANCE = it }
            }
        }
    }
}
