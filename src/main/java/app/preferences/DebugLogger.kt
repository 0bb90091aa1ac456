/*
 * Suspends on the repository's fetch and passes a possibly null request straight through.
 */
package app.preferences

import commonrepository.CommonRepository
import requests.CommonRequest

class DebugLogger(private val repository: CommonRepository) {
    
    suspend fun fetch(request: CommonRequest?): Any {
        return repository.fetch(request)
    }
}
