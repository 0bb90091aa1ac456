package app.settings

import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Whether the host app took the screenshot option off the attachment chooser (a chat preference). */
object ScreenshotSettings {
    const val KEY_DISABLED = "screenshot_option_disabled"

    @JvmStatic
    val disabled: Boolean
        get() = MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it).getBoolean(KEY_DISABLED).getData() } == true
}
