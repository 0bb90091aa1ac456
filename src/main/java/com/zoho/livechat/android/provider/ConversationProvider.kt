/*
 * Serves the conversations table from ConversationsDbHelper's database through the content
 * resolver. Every operation first passes its URI through table(), which accepts only the
 * conversations URI, then runs the SQLite call and notifies observers of that URI when rows
 * change. Query cursors watch the same URI, so they see those changes. The companion's
 * syncConversation forwards a chat to ConversationsDbHelper, whose upsert comes back here through
 * the resolver.
 */
package com.zoho.livechat.android.provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri

/**
 * Serves the conversations table (SalesIQContract.Conversations) from ConversationsDbHelper's
 * database; changes are notified on the table's URI.
 */
class ConversationProvider : ContentProvider() {
    private lateinit var dbHelper: ConversationsDbHelper

    override fun onCreate(): Boolean {
        dbHelper = ConversationsDbHelper.getInstance(context!!)
        return true
    }

    private fun table(uri: Uri): String {
        require(matcher.match(uri) == CONVERSATIONS) { "Unknown URI: $uri" }
        return SalesIQContract.Conversations.TABLE
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        dbHelper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)
            .apply { setNotificationUri(context!!.contentResolver, uri) }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/vnd.${SalesIQContract.AUTHORITY}.${table(uri)}"

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = dbHelper.writableDatabase.insert(table(uri), null, values)
        // SQLiteDatabase.insert returns -1 on failure; then null is returned and nothing is
        // notified.
        if (id < 0) return null
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * An empty selection is passed as null, and either way SQLite deletes every row; observers are
     * told only when at least one row went.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        dbHelper.writableDatabase.delete(table(uri), selection?.takeIf { it.isNotEmpty() }, selectionArgs)
            .also { if (it > 0) context!!.contentResolver.notifyChange(uri, null) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        dbHelper.writableDatabase.update(table(uri), values, selection, selectionArgs)
            .also { if (it > 0) context!!.contentResolver.notifyChange(uri, null) }

    companion object {
        private const val CONVERSATIONS = 1
        private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(SalesIQContract.AUTHORITY, SalesIQContract.Conversations.TABLE, CONVERSATIONS)
        }

        /** Writes the chat's row (see ConversationsDbHelper.syncConversation); nothing for no chat. */
        @JvmStatic
        fun syncConversation(chat: com.zoho.livechat.android.models.SalesIQChat?) {
            chat?.let { ConversationsDbHelper.syncConversation(it) }
        }
    }
}
