package connection

import app.wms.WmsStatus
import app.wmsconnection.WmsConnector
import core.ConnectionManager

/** Waits until the realtime (WMS) connection is up, connecting when no connect is running. */
object ConnectionAwaiter {
    /** True once connected; false when the connect failed. */
    @JvmStatic
    suspend fun awaitConnection(): Boolean {
        ConnectionManager.getPendingConnection()?.join()
        return WmsStatus.isConnected() || WmsConnector.connect()
    }
}
