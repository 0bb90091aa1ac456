package app.conversation

/** The operator a chat waits for, by chat id, while the visitor waits. */
object WaitingChatStore {
    data class Details(val attenderId: String?, val attenderName: String?, val isIntelligentTrigger: Boolean = false)

    private val details = HashMap<String?, Details>()

    fun getWaitingChatDetails(chatId: String?): Details? = synchronized(details) { details[chatId] }

    fun setWaitingChatDetails(chatId: String?, value: Details?) = synchronized(details) {
        if (value == null) details.remove(chatId) else details[chatId] = value
    }

    /** How long the chat screen waits for a triggered bot to take the chat before giving up. */
    const val timeoutMillis: Long = 30_000L

    /** Forgets what the chat [chatId] waits for. */
    fun remove(chatId: String?) = setWaitingChatDetails(chatId, null)

    /** Deletes the messages kept on the device for the waiting conversation [acknowledgementKey]. */
    suspend fun clearMessages(acknowledgementKey: String) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val application = com.zoho.livechat.android.provider.MobilistenInitProvider.e() ?: return@withContext
        val repository = app.repository.MessageRepository.getInstance(application)
        repository.getMessagesByChat(acknowledgementKey)
            .groupBy({ it.chatId }, { it.messageId })
            .forEach { (chatId, messageIds) -> repository.deleteMessages(chatId, messageIds) }
    }
}
