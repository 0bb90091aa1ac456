package features

import android.content.pm.PackageManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** What the device lets the chat screen offer. */
object FeatureFlags {
    /** Voice notes need a microphone. */
    @JvmStatic
    fun isRecordingAllowed(): Boolean =
        MobilistenInitProvider.a.e()?.packageManager?.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) == true
}
