package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.ConversationsDbHelper

/**
 * The chat [chat] is on screen, so its messages count as read: its unread count goes back to 0,
 * in the conversations table too.
 */
internal class UnreadClearJob(
    private val chatFragment: ChatFragment,
    private val chat: SalesIQChat
) {
    fun execute() {
        if (chat.unreadCount == 0) return
        chat.unreadCount = 0
        ConversationsDbHelper.syncConversation(chat)
    }
}
