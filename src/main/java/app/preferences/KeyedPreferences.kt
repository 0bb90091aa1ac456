/*
 * Forwards a possibly null SettingsModel to the repository's keyed lookup and returns its Result.
 */
package app.preferences

import app.resources2.SettingsModel
import app.result.Result
import preferencerepository.CommonPreferencesRepository

class KeyedPreferences(private val repository: CommonPreferencesRepository) {
    fun getByKey(settingsModel: SettingsModel?): Result = repository.getByKey(settingsModel)
}
