package app.repository

import android.content.ContentValues
import app.resources2.SettingsModel
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The messages store: messages kept in the SIQ_MESSAGES table, each row's DATA the message as
 * JSON, with the columns it is looked up by.
 */
class MessageRepository {
    private val database
        get() = ConversationsDbHelper.getInstance(checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" })
            .writableDatabase

    private val gson
        get() = SettingsModel.getGson()

    private fun <T> result(block: () -> T): SalesIQResult<T> =
        runCatching(block).fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    private fun query(selection: String, args: Array<String>, order: String = "SERVER_TIME ASC"): List<MessageEntity> =
        database.query(ConversationsDbHelper.MESSAGES_TABLE, arrayOf("DATA"), selection, args, null, null, order).use { cursor ->
            buildList {
                while (cursor.moveToNext()) add(gson.fromJson(cursor.getString(0), MessageEntity::class.java))
            }
        }

    private fun values(entity: MessageEntity) = ContentValues().apply {
        put("ACKNOWLEDGEMENT_KEY", entity.acknowledgementKey)
        put("CONVERSATION_ID", entity.conversationId)
        put("CHAT_ID", entity.chatId)
        put("MESSAGE_ID", entity.messageId)
        put("TYPE", entity.type)
        put("STATUS", entity.status)
        put("SERVER_TIME", entity.time.serverTime)
        put("DATA", gson.toJson(entity))
    }

    /** Rewrites the rows matching [selection] with [transform] applied to each message. */
    private fun update(selection: String, args: Array<String>, transform: (MessageEntity) -> MessageEntity) {
        database.query(ConversationsDbHelper.MESSAGES_TABLE, arrayOf("_id", "DATA"), selection, args, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val entity = transform(gson.fromJson(cursor.getString(1), MessageEntity::class.java))
                database.update(ConversationsDbHelper.MESSAGES_TABLE, values(entity), "_id=?", arrayOf(cursor.getLong(0).toString()))
            }
        }
    }

    private fun byChatAndMessageId(chatId: String?, messageId: String) =
        if (chatId != null) "CHAT_ID=? AND MESSAGE_ID=?" to arrayOf(chatId, messageId) else "MESSAGE_ID=?" to arrayOf(messageId)

    /** Stores the message; with [replace], a stored message of the same chat and id is replaced. */
    fun insertMessage(entity: MessageEntity, replace: Boolean = false): SalesIQResult<Unit> = result {
        if (replace) {
            val (selection, args) = byChatAndMessageId(entity.chatId, entity.messageId)
            database.delete(ConversationsDbHelper.MESSAGES_TABLE, selection, args)
        }
        database.insert(ConversationsDbHelper.MESSAGES_TABLE, null, values(entity))
        Unit
    }

    /** The messages of the type in the conversation, found by acknowledgement key or chat id. */
    fun getMessagesByType(acknowledgementKey: String?, chatId: String?, type: Message.MessageType): SalesIQResult<Flow<List<MessageEntity>>> = result {
        flowOf(query("(ACKNOWLEDGEMENT_KEY=? OR CHAT_ID=?) AND TYPE=?", arrayOf(acknowledgementKey.orEmpty(), chatId.orEmpty(), type.getStringValue())))
    }

    fun getMessagesByStatus(acknowledgementKey: String?, chatId: String?, statuses: List<Message.MessageStatus>): SalesIQResult<List<MessageEntity>> = result {
        val statusValues = statuses.map { it.ordinal }
        query("(ACKNOWLEDGEMENT_KEY=? OR CHAT_ID=?)", arrayOf(acknowledgementKey.orEmpty(), chatId.orEmpty()))
            .filter { it.status in statusValues }
    }

    fun getLastMessage(chatId: String): SalesIQResult<MessageEntity?> = result {
        query("CHAT_ID=?", arrayOf(chatId), "SERVER_TIME DESC").firstOrNull()
    }

    fun updateMessageStatus(chatId: String?, messageId: String, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        val (selection, args) = byChatAndMessageId(chatId, messageId)
        update(selection, args) { it.copy(status = status.ordinal) }
    }

    fun updateStatusForAcknowledgementKey(acknowledgementKey: String, type: Message.MessageType, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        update("ACKNOWLEDGEMENT_KEY=? AND TYPE=?", arrayOf(acknowledgementKey, type.getStringValue())) { it.copy(status = status.ordinal) }
    }

    fun updateStatusForVisitor(conversationId: String?, type: Message.MessageType, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        if (conversationId != null) {
            update("CONVERSATION_ID=? AND TYPE=?", arrayOf(conversationId, type.getStringValue())) { it.copy(status = status.ordinal) }
        }
    }

    /**
     * Gives the conversation's messages (by [oldChatId], else by acknowledgement key) the ids the
     * server gave the conversation.
     */
    fun updateConversationIds(oldChatId: String?, acknowledgementKey: String, conversationId: String?, chatId: String?, wmsChatId: String?): SalesIQResult<Unit> = result {
        val (selection, args) = if (oldChatId != null) "CHAT_ID=?" to arrayOf(oldChatId) else "ACKNOWLEDGEMENT_KEY=?" to arrayOf(acknowledgementKey)
        update(selection, args) { it.copy(conversationId = conversationId ?: it.conversationId, chatId = chatId ?: it.chatId) }
    }

    /** The messages a trigger showed in the chat count as sent once the visitor answered. */
    fun updateTriggeredChatMessages(acknowledgementKey: String?): SalesIQResult<Unit> = result {
        if (acknowledgementKey != null) {
            update("ACKNOWLEDGEMENT_KEY=?", arrayOf(acknowledgementKey)) { it.copy(status = Message.MessageStatus.Sent.ordinal) }
        }
    }

    // pre-chat (#8)
    /** Deletes the messages of the type in the chat. */
    fun deleteMessages(chatId: String?, type: Message.MessageType): SalesIQResult<Unit> = result {
        if (chatId != null) {
            database.delete(ConversationsDbHelper.MESSAGES_TABLE, "CHAT_ID=? AND TYPE=?", arrayOf(chatId, type.getStringValue()))
        }
        Unit
    }
}
