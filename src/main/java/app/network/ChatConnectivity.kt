package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Whether the device can reach the chat server now. */
object ChatConnectivity {
    /** True while the active network has internet access; false with no network or no context. */
    @JvmStatic
    fun isConnected(): Boolean {
        val manager = MobilistenInitProvider.e()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
