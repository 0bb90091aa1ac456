/*
 * Answers whether the device can reach the internet now, by asking the connectivity service about
 * the active network; isConnected reduces that answer to a Boolean.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Whether the device has a network connection now. */
object NetworkMonitor {
    enum class ConnectionState { CONNECTED, DISCONNECTED }

    @JvmStatic
    fun connectionState(): ConnectionState {
        // With no application from the provider, or no connectivity service, the answer is
        // DISCONNECTED and nothing is thrown.
        val application = MobilistenInitProvider.e() ?: return ConnectionState.DISCONNECTED
        val manager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ConnectionState.DISCONNECTED
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        // Only the internet capability is checked, and no active network gives null capabilities,
        // which also counts as DISCONNECTED.
        return if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            ConnectionState.CONNECTED
        } else {
            ConnectionState.DISCONNECTED
        }
    }

    @JvmStatic
    fun isConnected(): Boolean = connectionState() == ConnectionState.CONNECTED
}
