package app.session

/**
 * The session's view of the server clock: the difference between the server's time and this
 * device's, once measured (see ChatClock.syncTime).
 */
object SessionState {
    @Volatile
    private var serverTimeOffset: Long? = null

    /** True once the server's time has been read in this session. */
    @JvmStatic
    fun isSynced(): Boolean = serverTimeOffset != null

    @JvmStatic
    fun setServerTimeOffset(offset: Long) {
        serverTimeOffset = offset
    }
}
