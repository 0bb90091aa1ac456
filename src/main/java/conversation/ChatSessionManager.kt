package conversation

import app.preferences2.ChatWindowState

/** Keeps which chat the chat window shows for the session. */
object ChatSessionManager {
    /** The chat window closes: it no longer shows [chatId] (nor the chat it showed, when null). */
    @JvmStatic
    fun onChatClosed(chatId: String?) {
        val opened = ChatWindowState.getOpenedChatId()
        if (chatId == null || opened == null || opened == chatId) {
            ChatWindowState.setOpenedChat(null)
        }
    }
}
