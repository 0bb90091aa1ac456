/*
 * Stores messages as rows of ConversationsDbHelper.MESSAGES_TABLE. Each row holds the whole entity
 * as JSON in DATA, plus copies of the fields it is searched by, all written together by values().
 * Reads parse DATA back, most of them loading a chat's rows ordered by server time and filtering
 * in Kotlin. Most public methods wrap their work in result(), so an exception comes back as a
 * failed SalesIQResult. store() and update() hold rowLock while they read and rewrite. Every write
 * raises the companion's writes counter, and each flow made by observe() runs its query again on
 * any write to the table, not only to its own chat.
 */
package app.repository

import android.content.ContentValues
import app.resources2.SettingsModel
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import android.app.Application
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import scopes.AppScopes

/**
 * The messages store: messages kept in the SIQ_MESSAGES table, each row's DATA the message as
 * JSON, with the columns it is looked up by.
 */
class MessageRepository {
    /**
     * The helper is looked up on each access. Before the component is started, checkNotNull throws
     * IllegalStateException. Inside result() that becomes a failure, but methods that do not use
     * result(), such as getMessagesByChat, pass it to the caller.
     */
    private val database
        get() = ConversationsDbHelper.getInstance(checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" })
            .writableDatabase

    private val gson
        get() = SettingsModel.getGson()

    /** A row's read and rewrite (or replacement) are one step for the threads that store messages. */
    private val rowLock = Any()

    /**
     * Any exception thrown by block, from SQLite or from Gson parsing, is returned as
     * SalesIQResult.failure instead of being thrown.
     */
    private fun <T> result(block: () -> T): SalesIQResult<T> =
        runCatching(block).fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    /**
     * Only DATA is read. The default order is oldest server time first, so firstOrNull and
     * lastOrNull in the callers mean oldest and newest. The cursor is closed by use even when a
     * row fails to parse.
     */
    private fun query(selection: String, args: Array<String>, order: String = "SERVER_TIME ASC"): List<MessageEntity> =
        database.query(ConversationsDbHelper.MESSAGES_TABLE, arrayOf("DATA"), selection, args, null, null, order).use { cursor ->
            buildList {
                // One row whose DATA cannot be parsed throws, and the whole query fails, not just
                // that row.
                while (cursor.moveToNext()) add(gson.fromJson(cursor.getString(0), MessageEntity::class.java))
            }
        }

    /**
     * All search columns are copied from the same entity that is written to DATA, so a changed
     * status or type in a transform also updates the column that selections match.
     */
    private fun values(entity: MessageEntity) = ContentValues().apply {
        put("ACKNOWLEDGEMENT_KEY", entity.acknowledgementKey)
        put("CONVERSATION_ID", entity.conversationId)
        put("CHAT_ID", entity.chatId)
        put("MESSAGE_ID", entity.messageId)
        put("TYPE", entity.type)
        // The status column holds the MessageStatus ordinal, which is why the status filters here
        // compare ordinals.
        put("STATUS", entity.status)
        // Ordering and updateSyncTimes' SERVER_TIME match both rely on this column.
        put("SERVER_TIME", entity.time.serverTime)
        put("DATA", gson.toJson(entity))
    }

    /** Rewrites the rows matching [selection] with [transform] applied to each message. */
    private fun update(selection: String, args: Array<String>, transform: (MessageEntity) -> MessageEntity) {
        // Reading and rewriting happen under rowLock, so a store() or another update() cannot
        // change the same row between this read and this write.
        synchronized(rowLock) {
            // _id is selected so that each rewrite targets exactly the row it was read from, even
            // when several rows match the selection.
            database.query(ConversationsDbHelper.MESSAGES_TABLE, arrayOf("_id", "DATA"), selection, args, null, null, null).use { cursor ->
                while (cursor.moveToNext()) {
                    // transform receives the parsed entity, and values() then writes every column
                    // again from its result.
                    val entity = transform(gson.fromJson(cursor.getString(1), MessageEntity::class.java))
                    database.update(ConversationsDbHelper.MESSAGES_TABLE, values(entity), "_id=?", arrayOf(cursor.getLong(0).toString()))
                }
            }
        }
        // changed() runs after the lock is released and fires even when no row matched.
        changed()
    }

    /**
     * With a null chatId, the message id is matched in every chat.
     */
    private fun byChatAndMessageId(chatId: String?, messageId: String) =
        if (chatId != null) "CHAT_ID=? AND MESSAGE_ID=?" to arrayOf(chatId, messageId) else "MESSAGE_ID=?" to arrayOf(messageId)

    /**
     * Stores the message; with [replace], a stored message of the same chat and id is replaced. A
     * replacement with no extras (the server's copy) keeps the stored ones: the local file is here.
     */
    fun insertMessage(entity: MessageEntity, replace: Boolean = false): SalesIQResult<Unit> = result { store(entity, replace) }

    /** As [insertMessage], but a failure is thrown to the caller. */
    private fun store(entity: MessageEntity, replace: Boolean) {
        // Checking for an old row, deleting it and inserting the new one form one locked step.
        synchronized(rowLock) {
            var stored = entity
            if (replace) {
                val (selection, args) = byChatAndMessageId(entity.chatId, entity.messageId)
                // Only the first matching row's extras are kept. For example, a local copy with a
                // localFilePath in its extras, replaced by the server's copy with null extras, is
                // stored with the local extras.
                if (entity.extras == null) query(selection, args).firstOrNull()?.extras?.let { stored = entity.copy(extras = it) }
                // Every matching row is deleted, so duplicates of the same chat and id end as a
                // single row.
                database.delete(ConversationsDbHelper.MESSAGES_TABLE, selection, args)
            }
            // insertOrThrow throws on failure. In saveMessages, the first failure stops the loop,
            // and earlier entities stay stored.
            database.insertOrThrow(ConversationsDbHelper.MESSAGES_TABLE, null, values(stored))
        }
        changed()
    }

    /** The messages of the type in the conversation, found by acknowledgement key or chat id. */
    fun getMessagesByType(acknowledgementKey: String?, chatId: String?, type: Message.MessageType): SalesIQResult<Flow<List<MessageEntity>>> = result {
        // flowOf emits this one query result once and does not follow later writes, unlike the
        // observe() flows.
        flowOf(query("(ACKNOWLEDGEMENT_KEY=? OR CHAT_ID=?) AND TYPE=?", arrayOf(acknowledgementKey.orEmpty(), chatId.orEmpty(), type.getStringValue())))
    }

    fun getMessagesByStatus(acknowledgementKey: String?, chatId: String?, statuses: List<Message.MessageStatus>): SalesIQResult<List<MessageEntity>> = result {
        // The status filter runs in Kotlin on ordinals. An empty statuses list gives an empty
        // result.
        val statusValues = statuses.map { it.ordinal }
        query("(ACKNOWLEDGEMENT_KEY=? OR CHAT_ID=?)", arrayOf(acknowledgementKey.orEmpty(), chatId.orEmpty()))
            .filter { it.status in statusValues }
    }

    fun getLastMessage(chatId: String): SalesIQResult<MessageEntity?> = result {
        // Sorted newest first in SQL, so the first row is the message with the latest server time.
        query("CHAT_ID=?", arrayOf(chatId), "SERVER_TIME DESC").firstOrNull()
    }

    fun updateMessageStatus(chatId: String?, messageId: String?, status: Message.MessageStatus?): SalesIQResult<Unit> = result {
        // A null messageId or status writes nothing but still returns success.
        if (messageId != null && status != null) {
            val (selection, args) = byChatAndMessageId(chatId, messageId)
            update(selection, args) { it.copy(status = status.ordinal) }
        }
    }

    fun updateStatusForAcknowledgementKey(acknowledgementKey: String, type: Message.MessageType, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        // Matches across every chat that shares the acknowledgement key.
        update("ACKNOWLEDGEMENT_KEY=? AND TYPE=?", arrayOf(acknowledgementKey, type.getStringValue())) { it.copy(status = status.ordinal) }
    }

    fun updateStatusForVisitor(conversationId: String?, type: Message.MessageType, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        if (conversationId != null) {
            // With a null conversation id, nothing is updated and the result is still success.
            update("CONVERSATION_ID=? AND TYPE=?", arrayOf(conversationId, type.getStringValue())) { it.copy(status = status.ordinal) }
        }
    }

    /**
     * Gives the conversation's messages (by [oldChatId], else by acknowledgement key) the ids the
     * server gave the conversation.
     */
    fun updateConversationIds(oldChatId: String?, acknowledgementKey: String, conversationId: String?, chatId: String?, wmsChatId: String?): SalesIQResult<Unit> = result {
        // oldChatId, when given, decides which rows are changed. Otherwise the acknowledgement key
        // does.
        val (selection, args) = if (oldChatId != null) "CHAT_ID=?" to arrayOf(oldChatId) else "ACKNOWLEDGEMENT_KEY=?" to arrayOf(acknowledgementKey)
        // A null new id keeps the row's current value, so only the ids the server sent are
        // replaced.
        update(selection, args) { it.copy(conversationId = conversationId ?: it.conversationId, chatId = chatId ?: it.chatId) }
    }

    /** The messages a trigger showed in the chat count as sent once the visitor answered. */
    fun updateTriggeredChatMessages(acknowledgementKey: String?): SalesIQResult<Unit> = result {
        if (acknowledgementKey != null) {
            // Every row under the key becomes Sent, whatever its type.
            update("ACKNOWLEDGEMENT_KEY=?", arrayOf(acknowledgementKey)) { it.copy(status = Message.MessageStatus.Sent.ordinal) }
        }
    }

    companion object {
        /** Counts the writes to the table: the observed messages are read again on each. */
        private val writes = MutableStateFlow(0L)

        /**
         * The instance is created on first use. getInstance returns this same object for every
         * call.
         */
        private val instance by lazy { MessageRepository() }

        fun getInstance(application: Application): MessageRepository = instance
    }

    private fun changed() {
        // MutableStateFlow ignores a value equal to its current one, so the counter moves on each
        // write to make sure every write reaches the observers.
        writes.value = writes.value + 1
    }

    /** The rows of the chat (by chat id, else by acknowledgement key). */
    private fun chatSelection(acknowledgementKey: String?, chatId: String?): Pair<String, Array<String>> = when {
        // A chat id takes precedence over the acknowledgement key.
        chatId != null -> "CHAT_ID=?" to arrayOf(chatId)
        acknowledgementKey != null -> "ACKNOWLEDGEMENT_KEY=?" to arrayOf(acknowledgementKey)
        else -> "1=1" to emptyArray()
    }

    private fun chatMessages(acknowledgementKey: String?, chatId: String?): List<MessageEntity> {
        val (selection, args) = chatSelection(acknowledgementKey, chatId)
        return query(selection, args)
    }

    /** The query's result now and again after every write. */
    private fun <T> observe(read: () -> T): StateFlow<T> =
        writes.map { read() }.distinctUntilChanged().stateIn(AppScopes.getScope(), SharingStarted.WhileSubscribed(), read())

    /**
     * Needed by toMessage. It throws in the same way as the database getter if the component has
     * not been started.
     */
    private val application
        get() = checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" }

    /** Stores each message, replacing a stored one of the same chat and id. */
    fun saveMessages(entities: List<MessageEntity>): SalesIQResult<Unit> = result {
        // Each entity takes the lock and fires changed() on its own, so observers may see the list
        // partly saved.
        entities.forEach { store(it, true) }
    }

    fun saveMessage(entity: MessageEntity, updateProgress: Boolean): SalesIQResult<Message> = result {
        // The row is stored before the mapping. A type that toMessage cannot map still leaves the
        // row stored and returns a failure.
        store(entity, true)
        checkNotNull(entity.toMessage(application, gson)) { "Unknown message type ${entity.type}" }
    }

    fun updateMessage(entity: MessageEntity): SalesIQResult<Unit> = insertMessage(entity, true)

    fun updateMessages(entities: List<MessageEntity>): SalesIQResult<Unit> = saveMessages(entities)

    /** The chat's message with [messageId], or with [uniqueId] as its id or client id. */
    fun getMessage(acknowledgementKey: String?, chatId: String?, conversationId: String?, uniqueId: String? = null, messageId: String? = null): SalesIQResult<MessageEntity?> = result {
        // lastOrNull picks the newest match. The final condition returns null when neither id is
        // given. uniqueId matches either the server id or the client id, so a sent message can be
        // found by the id it had before the server answered.
        chatMessages(acknowledgementKey, chatId).lastOrNull { entity ->
            (conversationId == null || entity.conversationId == conversationId) &&
                (messageId == null || entity.messageId == messageId) &&
                (uniqueId == null || entity.messageId == uniqueId || entity.clientMessageId == uniqueId) &&
                (messageId != null || uniqueId != null)
        }
    }

    fun findMessage(acknowledgementKey: String?, chatId: String?, conversationId: String?, uniqueId: String?, messageId: String? = null) =
        getMessage(acknowledgementKey, chatId, conversationId, uniqueId, messageId)

    /** The chat's message with the id; null id: its first ([fromTop]) or last message. */
    fun findMessage(chatId: String?, messageId: String?, fromTop: Boolean): SalesIQResult<MessageEntity?> = result {
        val messages = chatMessages(null, chatId)
        // A given id that is not in the chat gives null. Only a null id falls back to the chat's
        // first or last message.
        messages.firstOrNull { it.messageId == messageId } ?: if (messageId == null) (if (fromTop) messages.firstOrNull() else messages.lastOrNull()) else null
    }

    /**
     * Looks up the message by messageId alone within the chat.
     */
    fun readMessage(acknowledgementKey: String?, chatId: String?, offset: Int?, count: Int?, messageId: String?): SalesIQResult<MessageEntity?> =
        getMessage(acknowledgementKey, chatId, null, null, messageId)

    fun getMessagesByChat(acknowledgementKey: String?): List<MessageEntity> = chatMessages(acknowledgementKey, null)

    /**
     * Runs one query per id and keeps the results in the order of ids. An id found in several
     * chats yields each of those rows.
     */
    fun getMessagesByIds(ids: List<String>): List<MessageEntity> =
        ids.flatMap { query("MESSAGE_ID=?", arrayOf(it)) }

    fun getMessagesByTypes(conversationId: String?, chatId: String?, types: List<Message.MessageType>): List<MessageEntity> =
        chatMessages(null, chatId).filter { (conversationId == null || it.conversationId == conversationId) && it.type in types.map { type -> type.getStringValue() } }

    fun getAllMessages(): SalesIQResult<List<MessageEntity>> = result { query("1=1", emptyArray()) }

    fun getLatestMessage(chatId: String?): SalesIQResult<MessageEntity?> = result { chatMessages(null, chatId).lastOrNull() }

    /**
     * Hidden messages are skipped, so the result is the newest one still shown.
     */
    fun getLastMessageByChatId(chatId: String): SalesIQResult<MessageEntity?> = result { chatMessages(null, chatId).lastOrNull { !it.hidden } }

    /** The last message, a hidden (deleted) one too. */
    fun getLastMessageByChatIdIncludingDeleted(chatId: String): SalesIQResult<MessageEntity?> = result { chatMessages(null, chatId).lastOrNull() }

    fun getLastMessageByAcknowledgementKey(acknowledgementKey: String): SalesIQResult<MessageEntity?> = result { chatMessages(acknowledgementKey, null).lastOrNull { !it.hidden } }

    fun getLastMessageByAcknowledgementKeyIncludingDeleted(acknowledgementKey: String): SalesIQResult<MessageEntity?> = result { chatMessages(acknowledgementKey, null).lastOrNull() }

    /** The server time of the chat's newest message stored from the server. */
    fun getLastMessageTime(chatId: String?): SalesIQResult<Long?> = result {
        // Local messages are skipped, so the time reflects only what came from the server.
        chatMessages(null, chatId).lastOrNull { !it.isLocalMessage }?.time?.serverTime
    }

    fun getMessageCount(chatId: String?, type: Message.MessageType?): SalesIQResult<Long> = result {
        // A null type counts every message of the chat.
        chatMessages(null, chatId).count { type == null || it.type == type.getStringValue() }.toLong()
    }

    fun containsMessage(chatId: String?, messageId: String): SalesIQResult<Boolean> = result {
        chatMessages(null, chatId).any { it.messageId == messageId }
    }

    fun getMessageFlow(acknowledgementKey: String?, chatId: String?, type: Message.MessageType): SalesIQResult<StateFlow<List<MessageEntity>>> =
        observeMessagesOfType(acknowledgementKey, chatId, type)

    fun getMessagesFlow(acknowledgementKey: String?, chatId: String?): SalesIQResult<StateFlow<List<MessageEntity>>> =
        observeMessages(acknowledgementKey, chatId)

    fun getMessagesFlowOfType(acknowledgementKey: String?, chatId: String?, type: Message.MessageType): SalesIQResult<StateFlow<List<MessageEntity>>> =
        observeMessagesOfType(acknowledgementKey, chatId, type)

    fun observeMessages(acknowledgementKey: String?, chatId: String?): SalesIQResult<StateFlow<List<MessageEntity>>> = result {
        // Gives a StateFlow that reads the chat's list now and again after every write to the
        // table.
        observe { chatMessages(acknowledgementKey, chatId) }
    }

    fun observeMessagesOfType(acknowledgementKey: String?, chatId: String?, type: Message.MessageType): SalesIQResult<StateFlow<List<MessageEntity>>> = result {
        observe { chatMessages(acknowledgementKey, chatId).filter { it.type == type.getStringValue() } }
    }

    fun observeMessage(chatId: String?, messageId: String?): SalesIQResult<Flow<MessageEntity?>> = result {
        observe { chatMessages(null, chatId).lastOrNull { it.messageId == messageId } }
    }

    /** The messages still on their way to the server. */
    fun getConversationSyncState(): SalesIQResult<Flow<List<MessageEntity>>> = result {
        // Pending means Sending, Uploading or WaitingForWms, compared by ordinal across every
        // chat.
        val pending = listOf(Message.MessageStatus.Sending, Message.MessageStatus.Uploading, Message.MessageStatus.WaitingForWms).map { it.ordinal }
        observe { query("1=1", emptyArray()).filter { it.status in pending } }
    }

    /** Gives the messages with the ids the status. */
    fun getMessageEntities(chatId: String?, messageIds: List<String>, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        // Each id gets its own locked update and its own changed() call.
        messageIds.forEach { updateMessageStatus(chatId, it, status) }
    }

    /** The message, answered by the visitor, is shown no more as an open action. */
    fun handleMessageAction(chatId: String?, type: Message.MessageType?): SalesIQResult<Unit> = result {
        // Hides every message of this type in the chat, not a single message.
        if (type != null) update("CHAT_ID=? AND TYPE=?", arrayOf(chatId.orEmpty(), type.getStringValue())) { it.copy(hidden = true) }
    }

    fun updateExtras(chatId: String?, messageId: String?, extras: String?): SalesIQResult<Unit> = result {
        if (messageId != null) byChatAndMessageId(chatId, messageId).let { (selection, args) -> update(selection, args) { it.copy(extras = extras) } }
    }

    fun updateReadStatus(chatId: String?, messageId: String?, isRead: Boolean?): SalesIQResult<Unit> = result {
        // A null isRead is stored as false.
        if (messageId != null) byChatAndMessageId(chatId, messageId).let { (selection, args) -> update(selection, args) { it.copy(isRead = isRead == true) } }
    }

    /** As [updateReadStatus]; the read receipt names the chat by its conversation id, which [chatId] may be. */
    fun markMessageRead(acknowledgementKey: String?, chatId: String?, messageId: String?, isRead: Boolean): SalesIQResult<Unit> =
        if (chatId == null || messageId == null) updateReadStatus(chatId, messageId, isRead) else result {
            // chatId is compared with both CHAT_ID and CONVERSATION_ID, so a receipt that names
            // the conversation still finds the row.
            update("(CHAT_ID=? OR CONVERSATION_ID=?) AND MESSAGE_ID=?", arrayOf(chatId, chatId, messageId)) { it.copy(isRead = isRead) }
        }

    fun updateMessageType(chatId: String?, messageId: String?, type: Message.MessageType?): SalesIQResult<Unit> = result {
        // values() also rewrites the TYPE column, so type searches see the new type at once.
        if (messageId != null && type != null) byChatAndMessageId(chatId, messageId).let { (selection, args) -> update(selection, args) { it.copy(type = type.getStringValue()) } }
    }

    /** The visit and journey the chat's messages belong to. */
    fun updateMessageFields(chatId: String?, messageId: String?, conversationId: String?, journeyId: String?, visitId: String?): SalesIQResult<Unit> = result {
        // Without a messageId, every message of the chat is updated.
        val (selection, args) = if (messageId != null) byChatAndMessageId(chatId, messageId) else chatSelection(null, chatId)
        // Only journeyId and visitId are written, and a null keeps the current value.
        update(selection, args) { it.copy(journeyId = journeyId ?: it.journeyId, visitId = visitId ?: it.visitId) }
    }

    fun saveRespondedMessage(chatId: String?, messageId: String, respondedMessage: String?): SalesIQResult<Unit> = result {
        byChatAndMessageId(chatId, messageId).let { (selection, args) -> update(selection, args) { it.copy(respondedMessage = respondedMessage) } }
    }

    /** The message with the id and type takes the status. */
    fun sendMessage(messageId: String, type: Message.MessageType, status: Message.MessageStatus): SalesIQResult<Unit> = result {
        // Matches the id in every chat that holds a message of this type.
        update("MESSAGE_ID=? AND TYPE=?", arrayOf(messageId, type.getStringValue())) { it.copy(status = status.ordinal) }
    }

    /** Messages of a sync stored apart from the rest: stored, their server times kept as unsynced. */
    fun updateUnSyncedTimes(chatId: String?, entities: List<MessageEntity>, unSyncedTimes: List<Long>?): SalesIQResult<Unit> = result {
        // The messages are saved first, so that the rows whose times are marked next already
        // exist.
        saveMessages(entities)
        updateSyncTimes(chatId, unSyncedTimes)
    }

    /** The chat's messages at an unsynced time start a gap: their label is always shown. */
    fun updateSyncTimes(chatId: String?, times: List<Long>?): SalesIQResult<Unit> = result {
        // Each time is bound as text and matched exactly against SERVER_TIME. A time with no row
        // changes nothing.
        times?.forEach { time ->
            update("CHAT_ID=? AND SERVER_TIME=?", arrayOf(chatId.orEmpty(), time.toString())) { it.copy(time = it.time.copy(previousMessageTime = -2L)) }
        }
    }

    /** A message the realtime connection did not confirm is sent again: back to Sending. */
    fun retryWmsMessage(chatId: String?, wmsId: String, messageId: String?): SalesIQResult<Message>? {
        // Returns null, not a failure, when the message is not found.
        val entity = getMessage(null, chatId, null, null, messageId).data ?: return null
        updateMessageStatus(chatId, messageId, Message.MessageStatus.Sending)
        // The returned message is a copy of the entity read before the update, with its status set
        // to Sending. A type toMessage cannot map gives null.
        return entity.copy(status = Message.MessageStatus.Sending.ordinal).toMessage(application, gson)?.let { SalesIQResult.success(it) }
    }

    /** Clears the local file of the chat's media messages, but for [keptIds] (whose files stay). */
    fun deleteAttachments(chatId: String?, keptIds: List<String>): SalesIQResult<Boolean> = result {
        val (selection, args) = chatSelection(null, chatId)
        // Rows without a local file, and rows whose id is in keptIds, are written back unchanged.
        // The others lose their local path and size.
        update(selection, args) { entity ->
            val extras = entity.extras?.let { gson.fromJson(it, Message.Extras::class.java) }
            if (extras?.localFilePath == null || entity.messageId in keptIds) entity
            else entity.copy(extras = gson.toJson(extras.copy(localFilePath = null, localFileSize = null)))
        }
        true
    }

    fun deleteMessage(chatId: String?, messageId: String?): SalesIQResult<Unit> = result {
        // changed() runs even when messageId is null and nothing was deleted.
        if (messageId != null) byChatAndMessageId(chatId, messageId).let { (selection, args) -> database.delete(ConversationsDbHelper.MESSAGES_TABLE, selection, args) }
        changed()
    }

    fun deleteMessages(chatId: String?, messageIds: List<String>): SalesIQResult<Unit> = result {
        // Each id is deleted on its own, firing changed() once per id.
        messageIds.forEach { deleteMessage(chatId, it) }
    }

    fun deleteMessages(chatId: String?, type: Message.MessageType): SalesIQResult<Unit> = result {
        // These deletes do not take rowLock, unlike store() and update().
        database.delete(ConversationsDbHelper.MESSAGES_TABLE, "CHAT_ID=? AND TYPE=?", arrayOf(chatId.orEmpty(), type.getStringValue()))
        changed()
    }

    fun clearMessages(chatId: String?): SalesIQResult<Unit> = result {
        database.delete(ConversationsDbHelper.MESSAGES_TABLE, "CHAT_ID=?", arrayOf(chatId.orEmpty()))
        changed()
    }

    /** Removes every chat's messages: a cleared visitor's. */
    fun clearMessages(): SalesIQResult<Unit> = result {
        database.delete(ConversationsDbHelper.MESSAGES_TABLE, null, null)
        changed()
    }
}
