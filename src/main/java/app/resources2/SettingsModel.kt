package app.resources2

import app.network.JsonHelper
import com.google.gson.Gson

/** The settings' JSON model: the Gson the repositories read and write stored JSON with. */
object SettingsModel {
    @JvmStatic
    fun getGson(): Gson = JsonHelper.getGson()
}
