package tasks

/**
 * Leaves the visitor's chat that waits in the queue (status 2), on its own thread: it becomes a
 * missed chat (status 3) and the chat screen is told to refresh.
 */
class LeaveWaitingChatTask : Thread() {
    private var visitorId: String? = null

    fun execute(visitorId: String?) {
        this.visitorId = visitorId
        start()
    }

    override fun run() {
        updateVisitorChats(visitorId, intArrayOf(2), 3, true)
    }
}
