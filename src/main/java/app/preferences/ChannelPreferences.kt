/*
 * Passes the repository's channel Result through unchanged.
 */
package app.preferences

import app.result.Result
import preferencerepository.CommonPreferencesRepository

class ChannelPreferences(private val repository: CommonPreferencesRepository) {

    fun getChannel(): Result {
        return repository.getChannel()
    }
}
