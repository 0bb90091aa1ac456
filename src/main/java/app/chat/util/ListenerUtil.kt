package app.chat.util

import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** What the host app has set for the chat screen, as kept in the chat preferences. */
object ListenerUtil {
    const val KEY_CUSTOM_TITLE = "chat_custom_title"
    const val KEY_CHAT_INPUT_ALLOWED = "is_chat_input_allowed"

    private fun preferences(): ChatPreferences? = MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it) }

    /** The title the host gave the chat screen; null when it gave none. */
    @JvmStatic
    fun getCustomTitle(): String? = preferences()?.getString(KEY_CUSTOM_TITLE)?.data

    /** Whether the visitor may type in a closed chat to reopen it; allowed unless the host turned it off. */
    @JvmStatic
    val isChatInputAllowed: Boolean
        get() = preferences()?.getBoolean(KEY_CHAT_INPUT_ALLOWED, true)?.data != false
}
