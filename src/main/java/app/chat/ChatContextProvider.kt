package app.chat

import app.session.ChatSessionStore
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The context of the visitor's chat kept for the session. */
object ChatContextProvider {
    /** The channel of the session, else the one kept in the chat preferences; null while none is known. */
    @JvmStatic
    fun currentChannel(): Channel? = ChatSessionStore.getOrCreateInstance().channel
        ?: com.zoho.livechat.android.provider.MobilistenInitProvider.e()?.let { app.preferences.ChatPreferences.getInstance(it).getChannel() }
}
