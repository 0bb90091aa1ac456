package app.extras

import app.session.ChatSessionStore
import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes

/** The attributes the host app gave a conversation before it started, by its acknowledgement key. */
object ConversationExtrasStore {
    @JvmStatic
    fun getExtras(conversationId: String?): SalesIQConversationAttributes? =
        ChatSessionStore.getOrCreateInstance().getConversationAttributes()[conversationId]
}
