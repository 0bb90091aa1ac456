package tasks

/**
 * Leaves the visitor's chat (status 2), on its own thread: once the server took the leave, it
 * becomes a missed chat (status 3) and the chat screen is told to refresh. A refused leave leaves
 * the chat as it was.
 */
class LeaveWaitingChatTask : Thread() {
    private var visitorId: String? = null

    fun execute(visitorId: String?) {
        this.visitorId = visitorId
        start()
    }

    override fun run() {
        if (endConversation(visitorId, leave = true)) {
            updateVisitorChats(visitorId, intArrayOf(2), 3, true)
        }
    }
}
