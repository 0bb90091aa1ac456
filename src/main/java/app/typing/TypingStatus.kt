package app.typing

import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Whether the visitor's typing is kept from the operator; a chat preference, off by default. */
object TypingStatus {
    const val KEY_DISABLED = "typing_status_disabled"

    @JvmStatic
    fun isDisabled(): Boolean {
        val application = MobilistenInitProvider.e() ?: return false
        return ChatPreferences.getInstance(application).getBoolean(KEY_DISABLED).getData() == true
    }
}
