/*
 * Collects typed values keyed by PreferenceKey in one map, and each put returns this so calls can
 * chain. Any flow request then hands that map to the repository.
 */
package app.preferences

import app.result.Result
import app.preferences.PreferenceKey as AnalyticsEvent
import preferencerepository.CommonPreferencesRepository

class AnalyticsTracker(private val repository: CommonPreferencesRepository) {
    /**
     * Putting the same key twice keeps only the later value. A null String or set is stored as an
     * entry, not removed.
     */
    private val values = mutableMapOf<AnalyticsEvent, Any?>()

    /**
     * Same as getFlowWith(false).
     */
    fun getFlow(): Result = getFlowWith()

    fun getFlowWith(emitInitialState: Boolean = false): Result {
        return repository.getFlowWith(values, emitInitialState)
    }

    fun getDefaultFlow(): Result {
        return repository.getDefaultFlow()
    }

    fun putBoolean(preferenceKey: AnalyticsEvent, value: Boolean): AnalyticsTracker {
        values[preferenceKey] = value
        return this
    }

    fun putInt(preferenceKey: AnalyticsEvent, value: Int): AnalyticsTracker {
        values[preferenceKey] = value
        return this
    }

    fun putLong(preferenceKey: AnalyticsEvent, value: Long): AnalyticsTracker {
        values[preferenceKey] = value
        return this
    }

    fun putString(preferenceKey: AnalyticsEvent, value: String?): AnalyticsTracker {
        values[preferenceKey] = value
        return this
    }

    fun putStringSet(preferenceKey: AnalyticsEvent, value: Set<String?>?): AnalyticsTracker {
        values[preferenceKey] = value
        return this
    }
}
