/*
 * Declares the message operations that callers reach through one object: syncing with the server,
 * storing, updating, sending, retrying and deleting a chat's messages. Nearly every member returns
 * a SalesIQResult, so success and failure come back as a value. Two overloads instead return Any?:
 * the three-argument deleteMessage and the sendMessage that takes a messageUuid. All members
 * suspend except four: markMessageFailed, getLocalMessages, isActionEnabled and getLocalChat,
 * which can be called outside a coroutine. Two of those four hand back Flows, so callers can keep
 * observing stored messages.
 */
package app.domain

import app.model.MessageAction
import app.repository.MessagesRepository
import app.repository.MessagesRepository.RetryType
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import java.io.File
import kotlinx.coroutines.flow.Flow
import usecases.SyncMessagesUseCase.SyncType

/** What the screens and use cases ask of the messages repository: the chat's messages, local and on the server. */
interface MessagesRepositoryContract {
    /**
     * The value inside the result is itself nullable, so an empty answer is separate from a
     * failure the result reports.
     */
    suspend fun findTempChatEntity(from: String?): SalesIQResult<String?>

    suspend fun handleMessageAction(chatId: String?, messageType: Message.MessageType?): SalesIQResult<Unit>

    /**
     * Of the eleven parameters, only the sync type and the three flags must be given; the ids and
     * the fromTime and toTime bounds are nullable.
     */
    suspend fun syncMessages(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String?,
        referenceId: String?,
        messageId: String?,
        fromTime: Long?,
        toTime: Long?,
        isZldtSync: Boolean,
        type: SyncType,
        useSyncTime: Boolean,
        isFollowUp: Boolean
    ): SalesIQResult<MessageSyncData>

    suspend fun getMessageSyncData(chatId: String?): SalesIQResult<MessageSyncData>

    /**
     * Unlike most members, all three arguments are non-null, and the result wraps a
     * MessagesRepository.MessageFlow rather than a Message.
     */
    suspend fun fetchMessageWithType(callId: String, chatId: String, messageType: Message.MessageType): SalesIQResult<MessagesRepository.MessageFlow>

    suspend fun updateMessage(message: Message): SalesIQResult<Message>

    /**
     * updateProgress has no default, so every caller decides it; the result hands back a Message
     * for the caller to use.
     */
    suspend fun saveMessage(message: Message, updateProgress: Boolean): SalesIQResult<Message>

    suspend fun getConversationsSyncState(): SalesIQResult<MessagesRepository.RoomMessageFlow>

    suspend fun deleteLocalAttachments(conversationId: String, chatId: String): SalesIQResult<Boolean>

    /** Sends a message; a new one is stored first. Edit and reply are off unless asked for. */
    suspend fun sendMessage(
        chatId: String?,
        conversationId: String?,
        acknowledgementKey: String?,
        messageId: String?,
        messageUniqueId: String?,
        message: String?,
        messageType: Message.MessageType?,
        converse: Message.Attachment?,
        contextData: Message.Extras?,
        reply: Message.RespondedMessage?,
        files: List<File>?,
        retryType: RetryType?,
        isEditMsgCallBack: Boolean = false,
        isReplyMsgCallBack: Boolean = false
    ): SalesIQResult<Unit>

    suspend fun updateMessageStatus(chatId: String?, messageId: String?, status: Message.MessageStatus?): SalesIQResult<Unit>

    /**
     * This is not suspending; chatId and messageId are required, while progress may be null.
     */
    fun markMessageFailed(chatId: String, messageId: String, progress: Int?): SalesIQResult<Unit>

    suspend fun handleFailedMessage(chatId: String?, messageId: String?): SalesIQResult<Unit>

    /**
     * The SalesIQResult wraps the Flow itself: messages arrive only as the Flow is collected, and
     * each emission is a whole list.
     */
    fun getLocalMessages(chatId: String): SalesIQResult<Flow<List<Message>>>

    suspend fun clearChatMessages(chatId: String?): SalesIQResult<Unit>

    suspend fun deleteMessage(chatId: String?, messageId: String?): SalesIQResult<Unit>

    suspend fun fetchAllMessages(): SalesIQResult<List<Message>?>

    suspend fun updateMessageExtras(chatId: String?, messageId: String?, extras: Message.Extras?): SalesIQResult<Unit>

    /**
     * Only chId is nullable, chatId is not, and the Flow may emit null when there is no message to
     * give.
     */
    fun getLocalChat(chId: String?, chatId: String): SalesIQResult<Flow<Message?>>

    suspend fun updateMessageFlag(chatId: String?, messageId: String?, isRead: Boolean?): SalesIQResult<Unit>

    suspend fun updateLocalMessages(messages: List<Message>?, isHidden: Boolean?): SalesIQResult<Unit>

    /**
     * This is not suspending, so it can answer synchronously.
     */
    fun isActionEnabled(messageAction: MessageAction): SalesIQResult<Boolean>

    suspend fun fetchInlineFormMessage(chatId: String?): SalesIQResult<Unit>

    /**
     * The result carries a function taking a String and a nullable Int, which the caller invokes
     * itself.
     */
    suspend fun getBlock(): SalesIQResult<(String, Int?) -> Unit>

    /**
     * This overloads the two-argument deleteMessage by adding includeChained. Its result is Any?
     * rather than a SalesIQResult, so callers get no typed success or failure from it.
     */
    suspend fun deleteMessage(chatId: String?, messageId: String?, includeChained: Boolean): Any?

    suspend fun updateMessageType(screenName: String, chatId: String, type: Message.MessageType?): SalesIQResult<Unit>

    /**
     * Every parameter except messageType is non-null. responded, completed and retry have no
     * defaults, so each caller states all three flags.
     */
    suspend fun sendOngoingFormMessage(
        chatId: String,
        messageId: String,
        text: String,
        screenName: String,
        messageType: Message.MessageType?,
        responded: Boolean,
        completed: Boolean,
        retry: Boolean,
    ): SalesIQResult<Unit>

    suspend fun getMessagesRepository(chatId: String?, messageType: Message.MessageType?): SalesIQResult<Int>

    suspend fun getMessage(chatId: String?, messageId: String?, position: Message.MessagePosition?): SalesIQResult<Message?>

    /**
     * includeDeleted is a nullable Boolean, so callers may leave that choice open.
     */
    suspend fun getLastMessage(acknowledgementKey: String?, chatId: String?, includeDeleted: Boolean?): SalesIQResult<Message?>

    suspend fun refreshMessageTimeLabels(chatId: String?, cuid: String?): SalesIQResult<Unit>

    suspend fun updateMessageDetails(chatId: String?, journeyId: String?, visitId: String?): SalesIQResult<Unit>

    suspend fun deleteFeedbackMessages(chatId: String?, hasRating: Boolean): SalesIQResult<Unit>

    suspend fun saveFormMessage(chat: SalesIQChat, formMessage: Form.Message, isBot: Boolean): SalesIQResult<Unit>

    /**
     * This overloads sendMessage by parameter types alone (a String, a MessageType and a
     * MessageStatus) and, like the three-argument deleteMessage, returns Any?.
     */
    suspend fun sendMessage(messageUuid: String, resourceId: Message.MessageType, count: Message.MessageStatus): Any?

    suspend fun readMessage(chatId: String, messageId: String): SalesIQResult<Unit>

    /**
     * This sends a list in one call, and here chatId and messages must be non-null, unlike the
     * single-message sendMessage.
     */
    suspend fun sendMessages(
        sessionId: String?,
        conversationId: String?,
        chatId: String,
        messages: List<Message>,
        retryType: RetryType?
    ): SalesIQResult<Unit>

    /**
     * All three arguments are required, with no nullable ids.
     */
    suspend fun updateRespondedMessage(conversationId: String, messageId: String, respondedMessage: Message.RespondedMessage): SalesIQResult<Unit>

    /** Retries the stored message (or its chain); true when its file is a large one. */
    suspend fun z(localId: String, uniqueID: String): SalesIQResult<Boolean>
}
