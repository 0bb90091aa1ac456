package tasks

/**
 * Ends the visitor [visitorId]'s open chats (waiting, open or reopened) on its own thread: they are
 * closed (status 4). Unless [silent], the chat screen is told to refresh.
 */
class EndChatTask(private val visitorId: String?, private val silent: Boolean) : Thread() {
    override fun run() {
        updateVisitorChats(visitorId, intArrayOf(1, 2, 5, 6), 4, !silent)
    }
}
