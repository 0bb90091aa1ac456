package app.formatting

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Fills the placeholders of the channel's waiting message for a chat: %department% and
 * %visitor_name%.
 */
object WaitingMessageFormatter {
    @JvmStatic
    fun format(chatId: String, message: String): String {
        val chat = LiveChatUtil.getChat(chatId)
        return message
            .replace("%department%", chat?.departmentName.orEmpty())
            .replace("%visitor_name%", LiveChatUtil.getVisitorName().orEmpty())
    }
}
