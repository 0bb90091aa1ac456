package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

// Looks the chat up by conversation id, falling back to the chat id.
internal suspend fun ChatFragment.resolveChat(): SalesIQChat? {
    // Tries the conversation id first and only uses the chat id when that finds nothing.
    return LiveChatUtil.getChatFromConvID(chat?.convID)
        ?: LiveChatUtil.getChat(chatId)
}
