package app.wms

/** Whether the realtime (WMS) connection to the server is up. */
object WmsStatus {
    @Volatile
    private var connected = false

    @JvmStatic
    fun isConnected(): Boolean = connected

    @JvmStatic
    fun setConnected(value: Boolean) {
        connected = value
    }
}
