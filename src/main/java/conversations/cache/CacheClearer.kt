/*
 * Abstracts one suspending operation that empties a cache or its backing store.
 */
package conversations.cache

internal interface CacheClearer {
    suspend fun clear()
}
