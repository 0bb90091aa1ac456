/*
 * Reads one boolean flag from the host app's manifest application meta-data each time it is asked,
 * with no caching.
 */
package sdk

import android.content.pm.PackageManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Flags the host app sets for the component in its manifest's application meta-data.
 */
object SdkFlags {
    private const val SDK_DISABLED = "com.zoho.livechat.android.SDK_DISABLED"

    @JvmStatic
    fun isSdkDisabled(): Boolean {
        // With no application available yet, the component counts as disabled; a missing flag or a
        // failed lookup counts as enabled.
        val application = MobilistenInitProvider.a.e() ?: return true
        return try {
            application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                .metaData?.getBoolean(SDK_DISABLED) ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
