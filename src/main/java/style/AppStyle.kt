package style

import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider

object AppStyle {
    // pre-chat (#8)
    private val preferences: ChatPreferences?
        get() = MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it) }

    /** The visitor's id the server gave on connecting. */
    @JvmStatic
    fun getVisitorId(): String? = preferences?.getVisitorWmsId()

    /** The style (topic) chosen for new conversations, when the host set one. */
    @JvmStatic
    fun getStyleId(): String? = preferences?.getString("style_id")?.data
}
