package app.messaging.data

import app.messaging.storage.MessagingStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * What the conversation screen keeps of a conversation between visits: the text left in the
 * composer.
 */
data class MessagingUIPersistence(
    val conversationId: String,
    val composerText: String,
)

/**
 * Keeps the conversation screen's persisted state by conversation id, reading and writing the
 * storage on the IO dispatcher.
 */
class MessagingRepository(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: MessagingStorage,
) {
    /** Saving again for the same conversation replaces the stored state. */
    suspend fun setMessagingPersistence(persistence: MessagingUIPersistence) {
        withContext(ioDispatcher) {
            storage.store(persistence.conversationId, persistence, MessagingUIPersistence::class.java)
        }
    }

    suspend fun getMessagingPersistence(conversationId: String): MessagingUIPersistence? =
        withContext(ioDispatcher) {
            storage.retrieve(conversationId, MessagingUIPersistence::class.java)
        }
}
