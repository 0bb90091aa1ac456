/*
 * Forwards a string save by key and the repository's flow, returning each Result unchanged.
 */
package app.preferences

import app.result.Result
import preferencerepository.CommonPreferencesRepository

class StringPreferences(private val repository: CommonPreferencesRepository) {

    fun save(key: String, value: String): Result = repository.save(key, value)

    fun getFlow(): Result = repository.getFlow()
}
