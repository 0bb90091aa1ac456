package connection

import app.wms.WmsStatus

/** Whether a message typed now can go out: the realtime (WMS) connection to the server is up. */
object MessagingState {
    @JvmStatic
    fun canSendMessage(): Boolean = WmsStatus.isConnected()
}
