/*
 * Forwards lookups of the primary entry, a single entry by id, or all entries to the repository,
 * returning each Result unchanged.
 */
package app.preferences

import app.result.Result
import preferencerepository.CommonPreferencesRepository

class PrimaryPreferences(private val repository: CommonPreferencesRepository) {

    fun getPrimary(): Result {
        return repository.getPrimary()
    }

    fun getById(id: String): Result {
        return repository.getById(id)
    }

    fun getAll(): Result {
        return repository.getAll()
    }
}
