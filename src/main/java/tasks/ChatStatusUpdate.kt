package tasks

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.preferences.ChatPreferences
import app.remote.ConversationsRemoteDataSource
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking

/**
 * Tells the server that the visitor ends the conversation [conversationId] (or leaves it, when
 * [leave]), blocking the calling thread; true once the server took it.
 */
internal fun endConversation(conversationId: String?, leave: Boolean): Boolean {
    conversationId ?: return false
    val application = MobilistenInitProvider.e() ?: return false
    val visitorWmsId = ChatPreferences.getInstance(application).getVisitorWmsId() ?: return false
    val response = runBlocking {
        ConversationsRemoteDataSource().endConversation(LiveChatUtil.getScreenName(), conversationId, visitorWmsId, leave)
    }
    if (!response.isSuccess) {
        LiveChatUtil.log("Conversation $conversationId not ended: " + response.error?.message)
    }
    return response.isSuccess
}

/**
 * Moves the visitor's chats that are in one of [fromStatuses] to [status], in the conversations
 * table, and tells the chat screen to refresh when [notify].
 */
internal fun updateVisitorChats(visitorId: String?, fromStatuses: IntArray, status: Int, notify: Boolean) {
    visitorId ?: return
    val application = MobilistenInitProvider.e() ?: return
    try {
        val placeholders = fromStatuses.joinToString(",") { "?" }
        val args = arrayOf(visitorId) + fromStatuses.map { it.toString() }
        val chats = ConversationsDbHelper.executeRawQuery(
            "SELECT CONVID FROM SIQ_CONVERSATIONS WHERE VISITORID=? AND STATUS IN ($placeholders)", *args
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }
        for (convId in chats) {
            val chat = LiveChatUtil.getChatFromConvID(convId) ?: continue
            chat.status = status
            ConversationsDbHelper.syncConversation(chat)
            if (notify) {
                LocalBroadcastManager.getInstance(application).sendBroadcast(
                    Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chat.chid)
                        // An ended chat (status 4) is refreshed as ended: the screen reads "endchat".
                        .apply { if (status == 4) putExtra("endchat", true) }
                )
            }
        }
    } catch (e: Exception) {
        LiveChatUtil.log(e)
    }
}
