package listeners

import com.zoho.livechat.android.models.SalesIQChat

/**
 * The host app's listener of the chat's events (CHAT_OPEN, QUEUE_POSITION, CHAT_MISSED,
 * CHATVIEW_CLOSE), told each with the chat it concerns.
 */
fun interface SalesIQChatListener {
    fun handleChatEvent(event: String, chat: SalesIQChat?)
}
