package app.conversation

/** The operator a chat waits for, by chat id, while the visitor waits. */
object WaitingChatStore {
    data class Details(val attenderId: String?, val attenderName: String?, val isIntelligentTrigger: Boolean = false)

    private val details = HashMap<String?, Details>()

    fun getWaitingChatDetails(chatId: String?): Details? = synchronized(details) { details[chatId] }

    fun setWaitingChatDetails(chatId: String?, value: Details?) = synchronized(details) {
        if (value == null) details.remove(chatId) else details[chatId] = value
    }
}
