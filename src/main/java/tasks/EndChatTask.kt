package tasks

/**
 * Ends the visitor's conversation [visitorId] on its own thread: once the server took the end, its
 * open chats (waiting, open or reopened) are closed (status 4). Unless [silent], the chat screen is
 * told to refresh. A refused end leaves the chats as they were.
 */
class EndChatTask(private val visitorId: String?, private val silent: Boolean) : Thread() {
    override fun run() {
        if (endConversation(visitorId, leave = false)) {
            updateVisitorChats(visitorId, intArrayOf(1, 2, 5, 6), 4, !silent)
        }
    }
}
