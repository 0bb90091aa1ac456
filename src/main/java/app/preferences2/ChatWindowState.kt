package app.preferences2

/**
 * Whether the chat window is on screen and which chat it shows; the open chat is refreshed when
 * its conversation changes.
 */
object ChatWindowState {
    private var visible = false
    private var openedChatId: String? = null
    private val refreshListeners = mutableListOf<(Boolean, String?) -> Unit>()

    @JvmStatic
    fun isChatWindowVisible(): Boolean = visible

    @JvmStatic
    fun getOpenedChatId(): String? = openedChatId

    /** Called by the chat window when it shows [chatId], and with null when it closes. */
    @JvmStatic
    fun setOpenedChat(chatId: String?) {
        openedChatId = chatId
        visible = chatId != null
    }

    @JvmStatic
    fun addRefreshListener(listener: (Boolean, String?) -> Unit) {
        refreshListeners.add(listener)
    }

    /** Tells the open chat window to reload, with the chat id it now has. */
    @JvmStatic
    fun refreshOpenedChat(reload: Boolean, chatId: String?) {
        if (chatId != null) openedChatId = chatId
        refreshListeners.toList().forEach { it(reload, chatId) }
        // The chat window hears it as its "refreshchat" broadcast.
        com.zoho.livechat.android.provider.MobilistenInitProvider.e()?.let {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(it).sendBroadcast(
                android.content.Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chatId)
            )
        }
    }
}
