package app.repository

import Ba.p
import Ba.q
import Ba.v_2
import android.app.Application
import app.domain.MessageActions
import app.local.MessageRepository
import app.mapper.MessageEntityMapper
import app.mapper.MessageListMapper
import app.remote.MessageApi
import app.result.Result
import app.result.toResult
import app.session.ChatSession
import app.sync.SyncMessagesTranscriptUseCase
import app.util.isNotNull
import app.util.isNotNullOrEmpty
import com.google.gson.Gson
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.File
import ya.K_2
import ya.d

class MessagesRepository(private val application: Application) : MessageActions {

    private val gson: Gson by inject()
    private val messageDataSource: MessageApi by inject()
    private val chatRepository: MessageRepository by inject()
    /**
     * Resolved when the repository is constructed, unlike the lazily injected fields.
     */
    private val block: (Any?, Any?) -> Any? = inject<(Any?, Any?) -> Any?>().value
    private val scope: K_2 by inject()
    private val remoteClient: v_2<HashMap<String, List<MessageProgress>>> by inject()
    private val conversationsLocalDataSource: ConversationsLocalDataSource by inject()
    private val conversationContextStore: ChatSession by inject()

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    // Stores the given sync times; when updateToServer is set, the still unsynced times are handed to the message store.
    suspend fun syncChatTimes(chatId: String, timeList: List<Long>?, updateToServer: Boolean) {
        // Times are stored even when updateToServer is false.
        timeList?.let {
            conversationsLocalDataSource.syncTimeList(chatId, it)
        }
        if (!updateToServer) return
        chatRepository.updateSyncTimes(
            chatId,
            conversationsLocalDataSource.getUnSyncedTimeList(chatId).getValueOrNull()
        )
    }

    override suspend fun getMessageSyncData(chatId: String): Result<MessageSyncData> = runCatching {
        val earliestMessageTime =
            conversationsLocalDataSource.getSyncTime(chatId, SyncMessagesTranscriptUseCase.Limit.Top).getValueOrNull()
        MessageSyncData(
            true,
            earliestMessageTime != null && earliestMessageTime == -2L
        )
    }.onFailure { LiveChatUtil.log(it) }.toResult()

    override suspend fun fetchMessageWithType(
        callId: String,
        chatId: String,
        messageType: Message.MessageType,
    ): Result<MessageFlow> {
        return chatRepository.getMessageFlow(callId, chatId, messageType).map {
            MessageFlow(it, this)
        }
    }

    override suspend fun updateMessage(message: Message): Result<Message> {
        val feedback =
            chatRepository.getMessageFlow(message.acknowledgementKey, message.chatId, Message.MessageType.Feedback)
                .getValueOrNull()?.q()?.firstOrNull()

        // When a stored feedback message exists, it is saved with this message's attachment;
        // otherwise, or when mapping gives null, the given message is saved as is.
        val msgToBeUpdated = feedback?.let {
            it.toMessage(application, gson, block = block)
                ?.copy(attachment = message.attachment)
        } ?: message

        return chatRepository.saveMessage(
            MessageEntityMapper.toEntity(msgToBeUpdated, gson, conversationContextStore.currentChatId ?: ""),
            updateProgress = true
        )

    }

    suspend fun syncMessageHistory(
        zuid: String,
        channelId: String,
        conversationId: String,
        visitorId: String,
        fromTime: Long,
        lastModifiedTime: Long,
        limit: Int,
    ) {
        val currentUser = conversationContextStore.currentConversationId
        // Returns when the current conversation id is null or empty, so the !! below cannot throw.
        if (!currentUser.isNotNullOrEmpty()) return

        val response = messageDataSource.fetchMessageHistory(
            visitorId = currentUser!!,
            conversationId = channelId,
            limit = limit,
            null,
            null,
            null,
            fromTime = fromTime
        )

        // A failed fetch leaves both messages and the last-modified time unchanged.
        if (!response.isSuccess) return

        // While the server reports more data, only the last-modified time is stored and this page
        // of messages is not saved.
        if (response.moreDataAvailable) {
            conversationsLocalDataSource.updateMessageLastModifiedTime(conversationId, lastModifiedTime)
            return
        }

        val messages = response.data?.let {
            MessageListMapper.toEntities(
                it,
                application = application,
                chat = conversationsLocalDataSource.getChat(conversationId),
                zuid = zuid,
                appId = channelId,
                chatId = conversationId,
                visitorId = visitorId,
                currentChatId = conversationContextStore.currentChatId,
                gson = gson
            )
        }

        messages?.let {
            chatRepository.saveMessages(it)
        }

        conversationsLocalDataSource.updateMessageLastModifiedTime(conversationId, lastModifiedTime)
    }

    override suspend fun saveMessage(
        message: Message,
        updateProgress: Boolean
    ): Result<Message> {
        val entity = MessageEntityMapper.toEntity(
            message = message,
            gsonParser = gson,
            currentChatId = conversationContextStore.currentChatId ?: ""
        )
        return chatRepository.saveMessage(entity, updateProgress)
    }

    /**
     * Null progress drops this message's entry, non-null replaces it or appends a new one.
     * Example: list [m1=40], messageId m1, progress 70 gives [m1=70]; progress null gives [],
     * which then removes the conversation key.
     */
    fun updateMessageProgress(conversationId: String, messageId: String, progress: Int?) {
        scope.d {
            val progresses = remoteClient.p().toMutableMap()
            val list = progresses[conversationId]?.toMutableList()
            val update = list?.let { list1 ->
                val msgProgress = list1.indexOfFirst { it.messageId == messageId }
                val currentStatus: MessageProgress? = if (msgProgress > -1) {
                    // The old entry is always removed first, so a null progress leaves nothing
                    // behind and a non-null one is re-added at the end of the list.
                    list1.removeAt(msgProgress).let { if (progress != null) it.copy(progress = progress) else null }
                } else {
                    null
                }
                val updated = currentStatus ?: if (progress != null) MessageProgress(
                    messageId,
                    progress
                ) else null

                if (updated != null) {
                    list1.add(updated)
                }

                list1
            } ?: if (progress.isNotNull()) {
                mutableListOf(MessageProgress(messageId, progress!!))
            } else {
                null
            }

            // Empty lists are never kept; a conversation with no tracked progress has no key in
            // the map.
            if (update?.isNotEmpty() == true) {
                progresses[conversationId] = update
            } else {
                progresses.remove(conversationId)
            }
            // The whole map is written back as a new value rather than mutated in place.
            remoteClient.value = progresses as HashMap<String, List<MessageProgress>>
        }
    }

    override suspend fun getConversationsSyncState(): Result<RoomMessageFlow> {
        return chatRepository.getConversationSyncState().map {
            RoomMessageFlow(it, this)
        }
    }

    suspend fun fetchMessageEntities(
        callId: String,
        chatIds: List<String>,
        messageType: Message.Status
    ) = chatRepository.getMessageEntities(callId, chatIds, messageType)

    override suspend fun deleteLocalAttachments(
        conversationId: String,
        chatId: String
    ): Result<Boolean> {
        val messageTypes = listOf(
            Message.MessageType.Video,
            Message.MessageType.Audio,
            Message.MessageType.File,
            Message.MessageType.Image
        )

        // Only media messages with a local file size above zero are considered for deletion.
        val messages = chatRepository.getMessagesByTypes(
            conversationId = conversationId,
            chatId = chatId,
            types = messageTypes
        ).toMessages(application, gson, block = block)
            .filter { (it.extras?.localFileSize ?: 0L) > 0L }

        // Ids of messages whose local file could not be deleted
        val messageIdErrors = mutableListOf<String>()

        // Messages without a local path are neither deleted nor reported as errors.
        messages.forEach { message ->
            message.extras?.localFilePath?.let { localFilePath ->
                if (!File(localFilePath).delete()) {
                    messageIdErrors.add(message.id)
                }
            }
        }
        // Only the ids whose file deletion failed are passed on.
        return chatRepository.deleteAttachments(conversationId, messageIdErrors)
    }

    suspend fun updateSyncTime(
        id: String,
        limit: SyncMessagesTranscriptUseCase.Limit,
        time: Long?
    ) {
        conversationsLocalDataSource.updateSyncTime(id, limit, time)
    }

}
