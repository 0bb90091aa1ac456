/*
 * Passes the repository's status Result through unchanged.
 */
package app.preferences

import app.result.Result
import preferencerepository.CommonPreferencesRepository

class StatusPreferences(private val repository: CommonPreferencesRepository) {

    fun getStatus(): Result {
        return repository.getStatus()
    }
}
