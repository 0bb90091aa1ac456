/*
 * Every property reads the preferences file anew through the context and preferences getters, so
 * nothing is cached, and any read before the component starts throws IllegalStateException.
 * saveAuth writes the token, the user id and both flags in one edit. removeAuth takes back only
 * the token and the stored flag. clearVisitorData removes each key outside the settings keys,
 * except the ones its switches keep.
 */
package app.repository

import android.content.Context
import android.content.SharedPreferences
import app.models.SalesIQAuth
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The component's settings and the signed-in visitor's data, kept in the started application's
 * SharedPreferences. The server's base URL and screen name default to the string resources.
 */
class SettingsRepository private constructor() {
    /**
     * Looked up on each access rather than held, so the single instance can exist before the
     * component starts; checkNotNull throws IllegalStateException with this message when the
     * lookup gives null.
     */
    private val context: Context
        get() = checkNotNull(MobilistenInitProvider.a.e()) { "The component has not been started" }

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The setter stores the value with a trailing slash: "v1" is stored as "v1/", and "v1/" is
     * stored unchanged. The resource default is used only while no value is stored.
     */
    var baseUrl: String
        get() = preferences.getString(KEY_BASE_URL, null) ?: context.getString(R.string.livechat_base_url)
        set(value) = preferences.edit().putString(KEY_BASE_URL, if (value.endsWith("/")) value else "$value/").apply()

    val screenName: String
        get() = preferences.getString(KEY_SCREEN_NAME, null) ?: context.getString(R.string.livechat_screen_name)

    val isStorageFlagSet: Boolean
        get() = preferences.getBoolean(KEY_AUTH_STORED, false)

    val isCacheEnabled: Boolean
        get() = preferences.getBoolean(KEY_CACHE_ENABLED, false)

    val isSessionFlagSet: Boolean
        get() = preferences.getBoolean(KEY_SESSION_ACTIVE, false)

    val userId: String?
        get() = preferences.getString(KEY_USER_ID, null)

    /**
     * The stored auth; a stored token is a JWT.
     */
    fun getAuth(): SalesIQAuth? =
        preferences.getString(KEY_AUTH_TOKEN, null)?.let { SalesIQJWTAuth(it) }

    /**
     * All four values go through one editor and one apply. A null userId removes any stored user
     * id, because putString with null acts as remove.
     */
    fun saveAuth(auth: SalesIQAuth, userId: String?) {
        preferences.edit()
            .putString(KEY_AUTH_TOKEN, auth.token)
            .putString(KEY_USER_ID, userId)
            .putBoolean(KEY_AUTH_STORED, true)
            .putBoolean(KEY_SESSION_ACTIVE, true)
            .apply()
    }

    /**
     * Leaves the user id and the session flag, so userId and isSessionFlagSet still report the
     * last sign-in after this call.
     */
    fun removeAuth() {
        preferences.edit().remove(KEY_AUTH_TOKEN).putBoolean(KEY_AUTH_STORED, false).apply()
    }

    /**
     * Removes the visitor's data; the settings (base URL, screen name, cache) stay.
     */
    fun clearVisitorData(keepAuth: Boolean, keepSession: Boolean) {
        // Keys come from a snapshot of all stored entries. With keepAuth true and keepSession
        // false, auth_token, auth_stored and user_id stay, while session_active and every other
        // key outside the settings set are removed.
        val editor = preferences.edit()
        preferences.all.keys
            .filterNot { it in SETTINGS_KEYS }
            .filterNot { keepAuth && it in AUTH_KEYS }
            .filterNot { keepSession && it == KEY_SESSION_ACTIVE }
            .forEach { editor.remove(it) }
        // commit writes synchronously, so the removal is on disk when this returns, unlike the
        // apply calls elsewhere here.
        editor.commit()
    }

    companion object {
        private const val PREFERENCES_NAME = "livechat_settings"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_SCREEN_NAME = "screen_name"
        private const val KEY_CACHE_ENABLED = "cache_enabled"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_AUTH_STORED = "auth_stored"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_SESSION_ACTIVE = "session_active"
        /**
         * The keys clearVisitorData never removes, whatever its switches say.
         */
        private val SETTINGS_KEYS = setOf(KEY_BASE_URL, KEY_SCREEN_NAME, KEY_CACHE_ENABLED)
        private val AUTH_KEYS = setOf(KEY_AUTH_TOKEN, KEY_AUTH_STORED, KEY_USER_ID)

        private val instance = SettingsRepository()

        @JvmStatic
        fun getInstance(): SettingsRepository = instance
    }
}
