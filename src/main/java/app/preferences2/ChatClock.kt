package app.preferences2

/** The time the chat code stamps rows and messages with. */
object ChatClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    // chat screen E
    /**
     * Reads the server's clock (the Date header of its answer) off the main thread and keeps the
     * difference to this device's clock in SessionState.
     */
    @JvmStatic
    fun syncTime() {
        Thread {
            try {
                val connection = network.ApiClient.openConnection(app.network.JsonHelper.formatUrl(""))
                connection.requestMethod = "HEAD"
                val serverTime = connection.date
                connection.disconnect()
                if (serverTime > 0) app.session.SessionState.setServerTimeOffset(serverTime - now())
            } catch (e: Exception) {
                com.zoho.livechat.android.utils.LiveChatUtil.log(e)
            }
        }.start()
    }
}
