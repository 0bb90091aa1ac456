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

    // chat screen C
    private var scheduledCallback: android.net.ConnectivityManager.NetworkCallback? = null

    private fun connectivityManager(): android.net.ConnectivityManager? =
        com.zoho.livechat.android.provider.MobilistenInitProvider.e()
            ?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?

    /** Drops the task waiting for the network, if one is. */
    @JvmStatic
    fun reset() {
        synchronized(this) {
            scheduledCallback?.let { callback -> runCatching { connectivityManager()?.unregisterNetworkCallback(callback) } }
            scheduledCallback = null
        }
    }

    /** Starts [task] once the device has a network again; a later schedule or reset replaces it. */
    @JvmStatic
    fun schedule(task: Thread) {
        val manager = connectivityManager() ?: return
        val callback = object : android.net.ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) {
                synchronized(this@ChatClock) {
                    if (scheduledCallback !== this) return
                    scheduledCallback = null
                }
                runCatching { manager.unregisterNetworkCallback(this) }
                task.start()
            }
        }
        synchronized(this) {
            reset()
            scheduledCallback = callback
        }
        manager.registerDefaultNetworkCallback(callback)
    }
}
