package visitordata

import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider
import visitor.VisitorField

/** Writes what the visitor gives in a chat (name, email, phone) to the visitor's details. */
object VisitorDataUpdater {
    /** The update of [field] to [value] (a blank value clears it), to be run with runAsync. */
    fun update(field: VisitorField, value: String?): Runnable = Runnable {
        val application = MobilistenInitProvider.e() ?: return@Runnable
        ChatPreferences.getInstance(application).putString(field.preferenceKey, value?.trim()?.takeIf { it.isNotEmpty() })
    }
}
