package com.zoho.livechat.android.modules.conversations.data.local

import android.content.ContentValues
import app.resources2.SettingsModel
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.SalesIQContract
import com.zoho.livechat.android.utils.LiveChatUtil
import usecases.SyncMessagesUseCase.SyncType

/** The conversations table's rows, read and written through ConversationProvider. */
class ConversationsLocalDataSource {
    private val contentResolver
        get() = checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" }.contentResolver

    private fun <T> result(block: () -> T): SalesIQResult<T> =
        runCatching(block).fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    private fun update(values: ContentValues, selection: String, vararg args: String?): Int =
        contentResolver.update(SalesIQContract.Conversations.CONTENT_URI, values, selection, args.map { it.orEmpty() }.toTypedArray())

    /**
     * A conversation the server no longer has is removed: the codes of chat/errors'
     * ConversationDeleted (6045) and NoConversationDetailsFoundForGivenId (6128).
     */
    fun handleError(conversationId: String?, code: Int) {
        if (conversationId != null && (code == 6045 || code == 6128)) {
            contentResolver.delete(SalesIQContract.Conversations.CONTENT_URI, "VISITORID=?", arrayOf(conversationId))
        }
    }

    /** Keeps the draft text of the chat's input. */
    fun saveDraft(chatId: String?, draft: String?): SalesIQResult<Unit> = result {
        update(ContentValues().apply { put("DRAFT", draft) }, "CHATID=?", chatId)
        Unit
    }

    /** Writes the given values of the conversation (by its id, VISITORID); null values stay. */
    fun updateConversation(
        conversationId: String?,
        status: Int? = null,
        timerStartTime: Long? = null,
        timerEndTime: Long? = null,
        extras: SalesIQChat.Extras? = null
    ): SalesIQResult<Unit> = result {
        val values = ContentValues()
        status?.let { values.put("STATUS", it) }
        timerStartTime?.let { values.put("TIMER_START_TIME", it) }
        timerEndTime?.let { values.put("TIMER_END_TIME", it) }
        extras?.let { values.put("EXTRAS", SettingsModel.getGson().toJson(it)) }
        if (values.size() > 0) update(values, "VISITORID=?", conversationId)
        Unit
    }

    /** The start time of the chat's latest conversation, null when it has none stored. */
    fun getLatestConversationTime(chatId: String): SalesIQResult<Long?> = result {
        ConversationsDbHelper.executeRawQuery("SELECT LAST_INITIATED_TIME FROM SIQ_CONVERSATIONS WHERE CHATID=?", chatId).use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        }
    }

    fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Unit> = result {
        update(ContentValues().apply { put("LAST_INITIATED_TIME", time) }, "CHATID=?", chatId)
        Unit
    }

    /** The chat's place in the queue and the average wait. */
    fun updateChatQueueDetails(chatId: String, currentPosition: String?, averageResponseTime: Long?) {
        val values = ContentValues()
        currentPosition?.toIntOrNull()?.let { values.put("QUEUEPOSITION", it) }
        averageResponseTime?.let { values.put("AVERAGE_RESPONSE_TIME", it) }
        values.put("SHOW_QUEUE", 1)
        // the queue countdown starts now and each place waits the average response time
        values.put("QUEUE_START_TIME", app.preferences2.ChatClock.now())
        averageResponseTime?.let { values.put("QUEUE_END_TIME", it) }
        update(values, "CHATID=?", chatId)
    }

    /** The message sync times of each chat, kept in the app's preferences. */
    private val syncPreferences
        get() = checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" }
            .getSharedPreferences("siq_message_sync", android.content.Context.MODE_PRIVATE)

    private fun syncKey(chatId: String?, type: SyncType) = "${chatId}_${type.name}"

    /** The server time a sync of the chat in that direction reached (-2: nothing older is left). */
    fun getSyncTime(chatId: String?, type: SyncType): SalesIQResult<Long?> = result {
        syncPreferences.takeIf { it.contains(syncKey(chatId, type)) }?.getLong(syncKey(chatId, type), 0L)
    }

    /** Keeps the time a sync reached; a null time leaves the stored one. */
    fun updateSyncTime(chatId: String?, type: SyncType, time: Long?) {
        if (time != null) syncPreferences.edit().putLong(syncKey(chatId, type), time).apply()
    }

    /** The server times of messages stored without their neighbours, oldest first. */
    fun getUnSyncedTimeList(chatId: String?): SalesIQResult<List<Long>> = result {
        syncPreferences.getString("${chatId}_unsynced", null)?.split(',')?.mapNotNull { it.toLongOrNull() }.orEmpty()
    }

    private fun putUnSyncedTimes(chatId: String?, times: Collection<Long>) {
        syncPreferences.edit().putString("${chatId}_unsynced", times.distinct().sorted().joinToString(",")).apply()
    }

    /** Adds the server times to the chat's unsynced times. */
    fun syncTimeList(chatId: String?, times: List<Long>) {
        putUnSyncedTimes(chatId, getUnSyncedTimeList(chatId).data.orEmpty() + times)
    }

    /** Adds one server time to the chat's unsynced times. */
    fun updateSyncTimeList(chatId: String?, time: Long) = syncTimeList(chatId, listOf(time))

    /** Drops the unsynced times up to [serverTime]: the messages up to it are synced. */
    fun removeUnSyncTimeList(chatId: String?, serverTime: Long) {
        putUnSyncedTimes(chatId, getUnSyncedTimeList(chatId).data.orEmpty().filter { it > serverTime })
    }

    fun getMessageLastModifiedTime(chatId: String?): SalesIQResult<Long?> = result {
        syncPreferences.takeIf { it.contains("${chatId}_modified") }?.getLong("${chatId}_modified", 0L)
    }

    fun updateMessageLastModifiedTime(chatId: String?, time: Long) {
        syncPreferences.edit().putLong("${chatId}_modified", time).apply()
    }

    /** The chat with the server's chat id. */
    fun getChat(chatId: String?): SalesIQChat? = LiveChatUtil.getChat(chatId)

    fun getChatFromAcknowledgementKey(acknowledgementKey: String?): SalesIQChat? = LiveChatUtil.getChatFromConvID(acknowledgementKey)

    /** Removes the conversation row of the chat id. */
    fun delete(chatId: String?) {
        if (chatId != null) contentResolver.delete(SalesIQContract.Conversations.CONTENT_URI, "CHATID=?", arrayOf(chatId))
    }

    /** Removes every conversation row and the message sync times: a cleared visitor's. */
    fun clear() {
        contentResolver.delete(SalesIQContract.Conversations.CONTENT_URI, null, null)
        syncPreferences.edit().clear().apply()
    }
}
