package app.repository

import Ba.e_2
import Ba.q
import android.app.Application
import app.domain.MessageActions
import app.mapper.messageEntitiesFromMessages
import app.mapper.toMessageEntity
import app.model.MessageAction
import app.result.Result
import app.result.toResult
import app.time.getCurrentTime
import app.utils.deserialize
import app.utils.getSenderId
import app.utils.splitMessageText
import app.utils.toMessageDigest
import app.utils.toPrettyTime
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

class MessagesRepository private constructor(private val application: Application) : MessageActions {

    companion object {
        /**
         * Keeps the Application from the first call only; later calls return that instance and
         * ignore their argument.
         */
        fun getInstance(application: Application): MessagesRepository {
            return synchronized(lock) {
                instance ?: MessagesRepository(application).also { instance = it }
            }
        }
    }

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    private val block: (Any?, Any?) -> Any? = { key, value ->
    }

    /**
     * Updates local messages in the database.
     * @param messages The list of messages to update.
     * @param isHidden When not null, its negation is stored in each message's hidden flag.
     * @return A successful result once all messages are stored.
     */
    override suspend fun updateLocalMessages(
        messages: List<Message>?,
        isHidden: Boolean?
    ): Result<Unit> {
        val gson = getGson()
        messageEntitiesFromMessages(
            messages,
            gson,
            getConversationContextStore().getVisitorId() ?: ""
        ).forEach { messageEntity ->
            var preservedClientTime: Long? = null
            // Reads the latest stored message of the same chat, so its client time is carried over
            // to the incoming entity.
            getChatRepository().getLatestMessage(messageEntity.chatId)
                .getOrNull()?.let { existing ->
                    if (existing.time != null) {
                        // A stored client time of -1 counts as absent, so the incoming client time
                        // is kept.
                        preservedClientTime = existing.time.clientTime
                            .toLong()
                            .takeIf { value -> value != -1L }
                    }
                }

            // A preserved client time overrides the incoming one. For example, a stored 1700
            // replaces an incoming 1800.
            val enrichedMessage = preservedClientTime?.let { message ->
                messageEntity.copy(
                    time = messageEntity.time.copy(
                        clientTime = message
                    )
                )
            } ?: messageEntity
            // A null isHidden leaves the hidden flag as mapped. Otherwise the stored value is its
            // negation, so true stores hidden = false.
            val finalMessage = isHidden?.let { message ->
                enrichedMessage.copy(
                    hidden = !message
                )
            } ?: enrichedMessage

            getChatRepository().upsertMessage(finalMessage, true)
        }
        // Succeeds even when there are no entities to store.
        return Result.success(Unit)
    }

    override fun isActionEnabled(messageAction: MessageAction): Result<Boolean> {
        val result = when (messageAction) {
            MessageAction.Read -> getConversationContextStore().isReadEnabled()
            MessageAction.Edit -> getConversationContextStore().isEditEnabled()
            // Reply is read from a system property that defaults to "true". The comparison is
            // case-sensitive, so any other value, including "TRUE", disables replies.
            MessageAction.Reply -> System.getProperty("is_mobilisten_reply_enabled", "true")
                .equals("true")

            MessageAction.Delete -> getConversationContextStore().isDeleteEnabled()
            else -> true
        }
        return Result.success(result)
    }

    /**
     * Fetches the InlineForm message and stores it again as a text message
     * whose meta is no longer marked as an inline form.
     * @param chatId The ID of the chat.
     * @return Result indicating success or failure.
     */
    override suspend fun fetchInlineFormMessage(chatId: String?): Result<Unit> {
        var inlineFormMessage: Message? = null
        val response = getChatRepository().observeMessagesOfType(
            null,
            chatId,
            Message.MessageType.InlineForm
        )

        if (response.isSuccess) {
            // The success value is cast to e_2, and its q() is read as the list of message
            // entities.
            val liveChatMessage = response.getOrNull() as e_2<*>
            // Only the first entity is used. Its meta goes through a JSON round trip to yield a
            // Message.Meta with isInlineForm cleared. A null or empty list leaves both the meta
            // and the message null, so nothing is updated.
            val meta = (liveChatMessage.q() as List<*>?)
                ?.takeIf { message -> message.isNotEmpty() }?.let { message ->
                    inlineFormMessage =
                        (message.firstOrNull() as MessageEntity?)?.toMessage(application, getGson(), block = block)
                    getGson().deserialize(getGson().toJson(inlineFormMessage?.meta), Message.Meta::class.java)
                }?.copy(isInlineForm = false)
            inlineFormMessage?.let { message ->
                val inlineFormMessageEntity = message.copy(type = Message.MessageType.Text, meta = meta)
                    .toMessageEntity(getGson(), getConversationContextStore().getVisitorId() ?: "")
                getChatRepository().updateMessage(inlineFormMessageEntity)
            }
        }
        // A failure is returned with its original error, and only a success is mapped to Unit.
        return if (response.isSuccess) {
            response.cast(Unit)
        } else {
            @Suppress("UNCHECKED_CAST")
            response as Result<Unit>
        }
    }

    /**
     * Returns [block] as a [Result], logging any failure.
     */
    override suspend fun getBlock(): Result<(Any?, Any?) -> Any?> {
        return runCatching {
            block
        }.onFailure { exception ->
            LiveChatUtil.log(exception)
        }.toResult()
    }

    /**
     * Inserts a new message into the database.
     */
    suspend fun insertMessage(chatId: String?, messageID: String?, conversationId: String?, clientTime: String, text: String?, type: Message.MessageType, messageStatus: Message.MessageStatus, attachment: Message.Attachment?, extras: Message.Extras?, respondedMessage: Message.RespondedMessage?, additionalData: MessageEntity, meta: Message.Meta?) {
        // Text is wrapped as a JSON object with a single "text" property. Null text leaves the
        // message, digest and plain text null.
        val messageObject = text?.let { JsonObject().apply { addProperty("text", it) }.toString() }
        // The clientTime string becomes the client message ID. When it parses as a number it also
        // sets the server and formatted time; otherwise the current time is used.
        getChatRepository().addMessage(
            MessageEntity(
                chatId = chatId,
                conversationId = conversationId,
                messageId = messageID,
                status = messageStatus.ordinal,
                type = type.stringValue,
                clientMessageId = clientTime,
                serverMessageId = "",
                time = MessageEntity.Time(
                    serverTime = clientTime.toLongOrNull() ?: getCurrentTime(),
                    formattedTime = clientTime.toLongOrNull()?.toPrettyTime()
                        ?: getCurrentTime().toPrettyTime()
                ),
                sender = getGson().toJson(Message.SenderInfo(sender = getConversationContextStore().getVisitorName(), senderId = getSenderId(getConversationContextStore().getVisitorName()))),
                message = messageObject,
                messageDigest = messageObject?.toMessageDigest(),
                plainText = text?.let { splitMessageText(it) }?.let { getGson().toJson(it) },
                visitorId = getConversationContextStore().getVisitorId(),
                attachment = attachment?.let { getGson().toJson(attachment) },
                meta = meta?.let { getGson().toJson(meta) },
                respondedMessage = respondedMessage?.let { getGson().toJson(respondedMessage) },
                extras = extras?.let { getGson().toJson(extras) },
                additionalData = getGson().toJson(additionalData),
                isLocalMessage = true
            ),
            true
        )
    }

    /**
     * Deletes a message from the database after removing the attachments of it
     * (or of its chained messages), then deletes the conversation once it has no messages left.
     * @param chatId The ID of the chat.
     * @param messageId The ID of the message (optional).
     * @param includeChained Whether the chained messages of a chained message are deleted too.
     * @return The result of deleting the message.
     */
    override suspend fun deleteMessage(chatId: String?, messageId: String?, includeChained: Boolean): Any? {
        getChatRepository().getMessage(null, chatId, null, messageId = messageId).getOrNull()
            ?.toMessage(application, getGson(), block = block)
            ?.let { message ->
                if (!includeChained || !message.isChainedMessage()) {
                    // Attachments are removed while the message row still exists.
                    deleteAttachments(message)
                } else {
                    // A chained message must carry chained message IDs, because a null extras or
                    // ID list throws here.
                    val chainedMessages = getChatRepository()
                        .getMessagesByIds(message.extras?.chainedMessageIds!!)
                        .toMessages(application, getGson(), block = block)
                    chainedMessages.forEach { chainedMessage ->
                        deleteAttachments(chainedMessage)
                    }
                    // All chained rows are deleted under the first message's chat ID. An empty
                    // list deletes nothing.
                    chainedMessages.firstOrNull()?.let { firstMessage ->
                        getChatRepository().deleteMessages(
                            firstMessage.chatId,
                            chainedMessages.map { chainedMessage -> chainedMessage.id }
                        )
                    }
                }
            }
        // Runs whether or not the message was found above.
        val result = getChatRepository().deleteMessage(chatId, messageId)
        // The conversation is deleted only when its messages are read successfully and none
        // remain. A failed read keeps it.
        val remainingMessages = (getChatRepository().observeMessages(null, chatId).getOrNull() as e_2<*>?)
            ?.q() as List<*>?
        if (remainingMessages != null && remainingMessages.size == 0) {
            getConversationsLocalDataSource().delete(chatId)
        }
        return result
    }

    /**
     * Fetches all messages.
     */
    override suspend fun fetchAllMessages(): Any? {
        return getChatRepository().getAllMessages()
    }

}
