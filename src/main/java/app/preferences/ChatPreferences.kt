/*
 * Keeps the visitor's chat values in one private SharedPreferences file, with one shared instance
 * per Application object that getInstance hands out. The generic getters wrap each read in a
 * SalesIQResult, while the named getters read a key directly and give null when it is absent.
 * Writes go through apply, so they are queued, not finished, when a put returns. Language and time
 * zone fall back to the device's defaults, the screen name comes from SettingsRepository, and the
 * channel is stored as JSON.
 */
package app.preferences

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.repository.SettingsRepository
import app.resources2.SettingsModel
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import java.util.Locale
import java.util.TimeZone

/**
 * The visitor's chat values kept in SharedPreferences: the ids the realtime connection gives,
 * the visitor's details and the channel's settings.
 */
class ChatPreferences private constructor(private val application: Application) {
    /**
     * Fetched again on each access rather than held; the framework hands back the same cached
     * object for a file name, so reads see values that an earlier apply stored.
     */
    private val preferences: SharedPreferences
        get() = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Any exception from the read, such as a non-string value under the key, becomes a failure
     * result; a missing key is a success holding null.
     */
    fun getString(key: String): SalesIQResult<String?> =
        runCatching { preferences.getString(key, null) }.fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    fun getBoolean(key: String, defaultValue: Boolean = false): SalesIQResult<Boolean> =
        runCatching { preferences.getBoolean(key, defaultValue) }.fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    fun contains(key: String): SalesIQResult<Boolean> =
        runCatching { preferences.contains(key) }.fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    /**
     * A null value has the same effect as remove.
     */
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /** Removes the visitor's realtime ids and details (a cleared visitor's); the channel's settings stay. */
    fun clearVisitorData() {
        // One editor and one apply, so the six keys go together; app id, current page, referrer,
        // waiting message, language and channel stay.
        preferences.edit().apply { listOf(KEY_VISITOR_WMS_ID, KEY_SESSION_ID, KEY_LSID, KEY_VISITOR_NAME, KEY_VISITOR_EMAIL, KEY_VISITOR_PHONE).forEach { remove(it) } }.apply()
    }

    fun getScreenName(): String? = SettingsRepository.getInstance().screenName

    fun getVisitorWmsId(): String? = preferences.getString(KEY_VISITOR_WMS_ID, null)

    fun getSessionId(): String? = preferences.getString(KEY_SESSION_ID, null)

    fun getAppId(): String? = preferences.getString(KEY_APP_ID, null)

    fun getLsid(): String? = preferences.getString(KEY_LSID, null)

    fun getVisitorName(): String? = preferences.getString(KEY_VISITOR_NAME, null)

    fun getVisitorEmail(): String? = preferences.getString(KEY_VISITOR_EMAIL, null)

    fun getVisitorPhone(): String? = preferences.getString(KEY_VISITOR_PHONE, null)

    fun getCurrentPage(): String? = preferences.getString(KEY_CURRENT_PAGE, null)

    fun getReferrer(): String? = preferences.getString(KEY_REFERRER, null)

    fun getWaitingMessage(): String? = preferences.getString(KEY_WAITING_MESSAGE, null)

    /**
     * With no stored language on a device set to French, this gives "fr".
     */
    fun getLanguageCode(): String = preferences.getString(KEY_LANGUAGE, null) ?: Locale.getDefault().language

    fun getTimeZone(): String = TimeZone.getDefault().id

    fun getChannel(): Channel? =
        preferences.getString(KEY_CHANNEL, null)?.let { SettingsModel.getGson().fromJson(it, Channel::class.java) }

    companion object {
        const val PREFERENCES_NAME = "siq_chat_preferences"
        const val KEY_VISITOR_WMS_ID = "visitor_wms_id"
        const val KEY_SESSION_ID = "session_id"
        const val KEY_APP_ID = "app_id"
        const val KEY_LSID = "lsid"
        const val KEY_VISITOR_NAME = "visitor_name"
        const val KEY_VISITOR_EMAIL = "visitor_email"
        const val KEY_VISITOR_PHONE = "visitor_phone"
        const val KEY_CURRENT_PAGE = "current_page"
        const val KEY_REFERRER = "referrer"
        const val KEY_WAITING_MESSAGE = "waiting_message"
        const val KEY_LANGUAGE = "language"
        const val KEY_CHANNEL = "channel"

        private var instance: ChatPreferences? = null

        /**
         * A call with a different Application object replaces the kept instance; synchronized so
         * that concurrent first calls build only one.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): ChatPreferences =
            instance?.takeIf { it.application === application } ?: ChatPreferences(application).also { instance = it }
    }
}
