/*
 * A process-wide singleton that reads and writes typed preference values through one shared
 * CommonPreferencesRepository, which is created lazily on first use. Most readers query the
 * repository directly and substitute the caller's default when the result carries no data. The
 * exception is getBoolean, which goes through a lazily built PreferenceAccessor over the same
 * repository. Every setter builds a fresh AnalyticsTracker, applies one put to it and returns the
 * result, so callers can chain further calls on the returned value.
 */
package app.preferences2

import app.preferences.PreferenceKey as AnalyticsEvent
import app.preferences.AnalyticsTracker
import app.preferences.PreferenceAccessor
import app.result.Result
import com.zoho.livechat.android.provider.MobilistenInitProvider
import preferencerepository.CommonPreferencesRepository

object AnalyticsHelper  {

    /**
     * getInstance runs only on first access; if MobilistenInitProvider.a.e() yields null then, the
     * !! throws NullPointerException and, because Kotlin's lazy does not cache failures, the next
     * access tries again.
     */
    private val repository: CommonPreferencesRepository by lazy {
        CommonPreferencesRepository.getInstance(MobilistenInitProvider.a.e()!!)
    }

    fun getDataStore() = repository

    private val cacheHelper by lazy { PreferenceAccessor(repository) }

    @JvmStatic
    val changesFlow: Result
        get() {
            // A new tracker is built on every read, so each access returns a flow from a separate
            // editor.
            val editor = createEditor()
            return editor.getDefaultFlow()
        }

    @JvmStatic
    fun getBoolean(preferenceKey: AnalyticsEvent): Boolean {
        // Only an exact true counts: a missing value (getValueOrNull returning null) or false both
        // give false.
        return cacheHelper.getBooleanPreference(preferenceKey, false).getValueOrNull() == true
    }

    @JvmStatic
    @JvmOverloads
    fun getBooleanOrDefault(preferenceKey: AnalyticsEvent, defaultValue: Boolean = false): Boolean {
        // If the repository result has null data, the caller's default is returned, e.g. a missing
        // key with defaultValue true yields true.
        return repository.getBoolean(preferenceKey, defaultValue).data ?: defaultValue
    }

    @JvmStatic
    fun getLongOrDefault(preferenceKey: AnalyticsEvent, defaultValue: Long): Long {
        return repository.getLong(preferenceKey, defaultValue).data ?: defaultValue
    }

    @JvmStatic
    fun createEditor(): AnalyticsTracker {
        return AnalyticsTracker(repository)
    }

    @JvmStatic
    @JvmOverloads
    fun getString(preferenceKey: AnalyticsEvent, defaultValue: String? = null): String? {
        // Unlike the Boolean and Long readers, null data is passed straight through, so the result
        // can be null even when a non-null default was given.
        return repository.getString(preferenceKey, defaultValue).data
    }

    @JvmStatic
    fun getStringSet(preferenceKey: AnalyticsEvent, defaultValue: Set<String>?): Set<String>? {
        return repository.getStringSet(preferenceKey, defaultValue).data
    }

    @JvmStatic
    fun setBoolean(preferenceKey: AnalyticsEvent, value: Boolean): AnalyticsTracker {
        // Returns what putBoolean returns on the freshly created tracker, not a shared editor.
        return createEditor().putBoolean(preferenceKey, value)
    }

    @JvmStatic
    fun setInt(preferenceKey: AnalyticsEvent, value: Int): AnalyticsTracker {
        return createEditor().putInt(preferenceKey, value)
    }

    @JvmStatic
    fun setLong(preferenceKey: AnalyticsEvent, value: Long): AnalyticsTracker {
        return createEditor().putLong(preferenceKey, value)
    }

    @JvmStatic
    fun setString(preferenceKey: AnalyticsEvent, value: String?): AnalyticsTracker {
        return createEditor().putString(preferenceKey, value)
    }

    @JvmStatic
    fun setStringSet(preferenceKey: AnalyticsEvent, value: Set<String>?): AnalyticsTracker {
        return createEditor().putStringSet(preferenceKey, value)
    }

    @JvmStatic
    fun observe(preferenceKey: AnalyticsEvent): Result {
        return repository.observe(preferenceKey)
    }
}
