package app.preferences2

/** The time the chat code stamps rows and messages with. */
object ChatClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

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
