/*
 * Wipes a whole MessagingStorage on the injected dispatcher, so callers suspend instead of
 * blocking their own thread while it clears.
 */
package conversations.cache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.messaging.storage.MessagingStorage

internal class StorageCacheClearer(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: MessagingStorage
): CacheClearer {

    override suspend fun clear() {
        withContext(ioDispatcher) {
            storage.clear()
        }
    }
}
