/*
 * Owns the SQLite file with the conversations and messages tables and converts SalesIQChat objects
 * to and from conversation rows. syncConversation flattens a chat into ContentValues, with nested
 * parts as Gson JSON, and upserts it through ConversationProvider, so observers are notified.
 * readChat reverses that mapping from a cursor, using the same column names and defaults. The
 * static helpers reach the database through the process-wide instance from getInstance, and the
 * Application from MobilistenInitProvider; that provider must have started first, or they throw.
 */
package com.zoho.livechat.android.provider

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.resources2.SettingsModel
import com.zoho.livechat.android.models.SalesIQChat

/**
 * The SQLite database behind ConversationProvider: the conversations table SIQ_CONVERSATIONS
 * and the messages table SIQ_MESSAGES.
 */
class ConversationsDbHelper private constructor(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * CONVID is UNIQUE, so the update in syncConversation matches at most one row. The column
     * defaults (-1 for queue position and queue times, 0 for counts and timers) are the same ones
     * readChat falls back to.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE ${SalesIQContract.Conversations.TABLE} (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CONVID TEXT UNIQUE, CHATID TEXT, RCHATID TEXT, VISITORID TEXT, VISITID TEXT, TYPE TEXT, " +
                "DEPTID TEXT, DEPTNAME TEXT, QUESTION TEXT, STATUS INTEGER, LMTIME INTEGER, " +
                "LAST_INITIATED_TIME INTEGER, END_TIME INTEGER, MISSED_TIME INTEGER, ATTENDER_ID TEXT, " +
                "ATTENDER TEXT, ATTENDER_IMGKEY TEXT, ATTENDER_EMAIL TEXT, UNREAD_COUNT INTEGER DEFAULT 0, " +
                "TIMER_START_TIME INTEGER DEFAULT 0, TIMER_END_TIME INTEGER DEFAULT 0, QUEUEPOSITION INTEGER DEFAULT -1, " +
                "QUEUE_START_TIME INTEGER DEFAULT -1, QUEUE_END_TIME INTEGER DEFAULT -1, SHOW_QUEUE INTEGER DEFAULT 0, " +
                "AVERAGE_RESPONSE_TIME INTEGER, WAITING_TIMER_START_TIME INTEGER DEFAULT 0, DRAFT TEXT, " +
                "MEDIA TEXT, EXTRAS TEXT, TRIGGER_DATA TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $MESSAGES_TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, ACKNOWLEDGEMENT_KEY TEXT, " +
                "CONVERSATION_ID TEXT, CHAT_ID TEXT, MESSAGE_ID TEXT, TYPE TEXT, STATUS INTEGER, " +
                "SERVER_TIME INTEGER, DATA TEXT)"
        )
    }

    /**
     * Any version change drops both tables and recreates them empty, so every stored conversation
     * and message is lost on upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${SalesIQContract.Conversations.TABLE}")
        db.execSQL("DROP TABLE IF EXISTS $MESSAGES_TABLE")
        onCreate(db)
    }

    companion object {
        private const val DATABASE_NAME = "siq_conversations.db"
        private const val DATABASE_VERSION = 1
        const val MESSAGES_TABLE = "SIQ_MESSAGES"

        private var instance: ConversationsDbHelper? = null

        /**
         * Synchronized, so concurrent callers share one helper. It is reused while it was built
         * with the caller's application context; otherwise a new one replaces it.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ConversationsDbHelper =
            instance?.takeIf { it.context === context.applicationContext }
                ?: ConversationsDbHelper(context.applicationContext).also { instance = it }

        /**
         * Throws IllegalStateException with that message until MobilistenInitProvider.onCreate has
         * stored the Application.
         */
        private val application
            get() = checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" }

        /** Runs a query on the database; the caller closes the cursor. */
        @JvmStatic
        fun executeRawQuery(query: String, vararg args: String): Cursor =
            getInstance(application).readableDatabase.rawQuery(query, args)

        /**
         * Writes the chat's row, matched by its acknowledgement key (CONVID): inserted when new,
         * else updated with the chat's values.
         */
        @JvmStatic
        fun syncConversation(chat: SalesIQChat?) {
            // Upserting needs no transaction: the provider runs each statement on its own.
            chat ?: return // the chat screen passes its chat, null before one is loaded
            val gson = SettingsModel.getGson()
            val values = ContentValues().apply {
                put("CONVID", chat.convID)
                put("CHATID", chat.chid)
                put("RCHATID", chat.rchatid)
                put("VISITORID", chat.visitorid)
                put("VISITID", chat.visitid)
                put("TYPE", chat.type.name)
                put("DEPTID", chat.deptid)
                put("DEPTNAME", chat.departmentName)
                put("QUESTION", chat.question)
                put("STATUS", chat.status)
                put("LMTIME", chat.lastmsgtime)
                put("LAST_INITIATED_TIME", chat.chatLastInitiatedTime)
                // Null end and missed times are left out rather than written as null. An update
                // then keeps the row's earlier values, and an insert leaves the columns null.
                chat.endTime?.let { put("END_TIME", it) }
                chat.missedTime?.let { put("MISSED_TIME", it) }
                put("TIMER_START_TIME", chat.timerStartTime)
                put("TIMER_END_TIME", chat.timerEndTime)
                put("WAITING_TIMER_START_TIME", chat.waitingTimerStartTime)
                put("QUEUE_START_TIME", chat.queueStartTime)
                put("QUEUE_END_TIME", chat.queueEndTime)
                put("SHOW_QUEUE", if (chat.showQueue) 1 else 0)
                put("ATTENDER_ID", chat.attenderId)
                put("ATTENDER", chat.attenderName)
                put("ATTENDER_EMAIL", chat.attenderEmail)
                put("ATTENDER_IMGKEY", chat.attenderImgKey)
                put("UNREAD_COUNT", chat.unreadCount)
                put("QUEUEPOSITION", chat.queuePosition)
                put("DRAFT", chat.draft)
                // Nested objects are stored as Gson JSON text, and null stays null; readChat
                // parses them back into the same classes.
                put("MEDIA", chat.media?.let { gson.toJson(it) })
                put("EXTRAS", chat.extras?.let { gson.toJson(it) })
                put("TRIGGER_DATA", chat.triggerData?.let { gson.toJson(it) })
            }
            val resolver = application.contentResolver
            // Update first: zero rows matched means no row has this CONVID yet, so the chat is
            // inserted. For example, a first sync updates 0 rows and inserts; a second sync
            // updates 1 row and stops.
            if (resolver.update(SalesIQContract.Conversations.CONTENT_URI, values, "CONVID=?", arrayOf(chat.convID)) == 0) {
                resolver.insert(SalesIQContract.Conversations.CONTENT_URI, values)
            }
        }

        /**
         * Deletes the conversation row of [chatId] (of [visitorId] when there is no chat id); with
         * [remove] its messages go too.
         */
        @JvmStatic
        fun deleteConversation(resolver: ContentResolver?, visitorId: String?, chatId: String?, remove: Boolean, phoneAgentChat: Boolean) {
            // A chat id takes precedence over the visitor id. With neither, the method returns
            // without deleting anything.
            val (selection, id) = if (chatId != null) "CHATID=?" to chatId else "VISITORID=?" to (visitorId ?: return)
            (resolver ?: application.contentResolver).delete(SalesIQContract.Conversations.CONTENT_URI, selection, arrayOf(id))
            // Messages are deleted straight from the database, not through the provider, since its
            // matcher serves only the conversations table; no change is notified for them.
            if (remove && chatId != null) {
                getInstance(application).writableDatabase.delete(MESSAGES_TABLE, "CHAT_ID=?", arrayOf(chatId))
            }
        }

        /** The chat of the first row the cursor is on, or null when there is none. */
        @JvmStatic
        fun readChat(cursor: Cursor): SalesIQChat? = cursor.use {
            // cursor.use closes the cursor on every path, this early return included.
            if (!it.moveToFirst()) return null
            val gson = SettingsModel.getGson()
            // Yields null both when the column is absent from the cursor's projection (index -1)
            // and when its value is SQL NULL.
            fun string(column: String) = it.getColumnIndex(column).takeIf { index -> index >= 0 && !it.isNull(index) }?.let { index -> it.getString(index) }
            // Integer columns are read as text and parsed, so a stored 1700000000000 gives
            // 1700000000000L and non-numeric text gives null.
            fun long(column: String) = string(column)?.toLongOrNull()
            // A TYPE name that is not a ChatType constant makes valueOf throw
            // IllegalArgumentException; a missing TYPE becomes Chat.
            SalesIQChat(
                string("CONVID"),
                string("CHATID"),
                string("VISITORID"),
                long("LMTIME") ?: 0L,
                long("STATUS")?.toInt() ?: 0,
                string("TYPE")?.let { type -> SalesIQChat.ChatType.valueOf(type) } ?: SalesIQChat.ChatType.Chat
            ).apply {
                rchatid = string("RCHATID")
                visitid = string("VISITID")
                deptid = string("DEPTID")
                departmentName = string("DEPTNAME")
                question = string("QUESTION")
                chatLastInitiatedTime = long("LAST_INITIATED_TIME")
                endTime = long("END_TIME")
                missedTime = long("MISSED_TIME")
                attenderId = string("ATTENDER_ID")
                attenderName = string("ATTENDER")
                attenderEmail = string("ATTENDER_EMAIL")
                attenderImgKey = string("ATTENDER_IMGKEY")
                unreadCount = long("UNREAD_COUNT")?.toInt() ?: 0
                queuePosition = long("QUEUEPOSITION")?.toInt() ?: -1
                timerStartTime = long("TIMER_START_TIME") ?: 0
                timerEndTime = long("TIMER_END_TIME") ?: 0
                waitingTimerStartTime = long("WAITING_TIMER_START_TIME") ?: 0
                // the queue's times and whether it shows
                queueStartTime = long("QUEUE_START_TIME") ?: -1
                queueEndTime = long("QUEUE_END_TIME") ?: -1
                // True only for a stored 1, which is what syncConversation writes for true; 0,
                // NULL or a missing column read as false.
                showQueue = long("SHOW_QUEUE") == 1L
                draft = string("DRAFT")
                media = string("MEDIA")?.let { json -> gson.fromJson(json, SalesIQChat.Media::class.java) }
                extras = string("EXTRAS")?.let { json -> gson.fromJson(json, SalesIQChat.Extras::class.java) }
                triggerData = string("TRIGGER_DATA")?.let { json -> gson.fromJson(json, SalesIQChat.TriggerData::class.java) }
            }
        }
    }
}
