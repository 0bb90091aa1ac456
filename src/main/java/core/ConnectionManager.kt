package core

import app.time.TimeUtils
import app.wms.WmsStatus
import app.wmsconnection.WmsConnector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Starts the realtime (WMS) connection for the chat screen and keeps the connect that is under
 * way, so a second request waits for it instead of connecting again.
 */
object ConnectionManager {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var pendingConnection: Job? = null

    /** The connect still running, or null when none is. */
    @JvmStatic
    fun getPendingConnection(): Job? = pendingConnection?.takeIf { it.isActive }

    /** Connects in the background unless connected or a connect is already running. */
    @JvmStatic
    @Synchronized
    fun connect(): Job? {
        if (WmsStatus.isConnected()) return null
        getPendingConnection()?.let { return it }
        return scope.launch { WmsConnector.connect() }.also { job ->
            pendingConnection = job
            job.invokeOnCompletion { if (pendingConnection === job) pendingConnection = null }
        }
    }

    /** The time on the server's clock. */
    @JvmStatic
    fun getServerTime(): Long = TimeUtils.getServerTime()
}
