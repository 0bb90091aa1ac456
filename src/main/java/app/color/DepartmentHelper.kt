package app.color

import app.preferences.ChatPreferences
import app.resources2.SettingsModel
import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** The channel's departments, as the channel settings stored them ("departments", JSON). */
object DepartmentHelper {
    private fun departments(): List<Channel.Department> {
        val application = MobilistenInitProvider.e() ?: return emptyList()
        val json = ChatPreferences.getInstance(application).getString("departments").data ?: return emptyList()
        return SettingsModel.getGson().fromJson(json, object : TypeToken<List<Channel.Department>>() {}.type)
    }

    /** The departments a chat can go to (only the department [filter] when given, by its id): for a triggered chat, the online ones only. */
    fun getDepartments(isTriggeredChat: Boolean, filter: String?, acknowledgementKey: String?): List<Channel.Department> =
        departments().filter { (!isTriggeredChat || it.isOnline == true) && (filter == null || it.id == filter) }

    fun getDepartment(id: String?): Channel.Department? = departments().firstOrNull { it.id != null && it.id == id }
}
