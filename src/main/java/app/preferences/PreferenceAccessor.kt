/*
 * Reads single preferences from the repository by PreferenceKey. The boolean variant passes along
 * the default value the repository should use.
 */
package app.preferences

import app.result.Result
import app.preferences.PreferenceKey as AnalyticsEvent
import preferencerepository.CommonPreferencesRepository

class PreferenceAccessor(private val repository: CommonPreferencesRepository) {

    fun getPreference(preferenceKey: AnalyticsEvent): Result {
        return repository.getPreference(preferenceKey)
    }

    fun getBooleanPreference(preferenceKey: AnalyticsEvent, defaultValue: Boolean): Result {
        return repository.getBooleanPreference(preferenceKey, defaultValue)
    }
}
