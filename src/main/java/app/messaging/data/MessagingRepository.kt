package app.messaging.data

import app.messaging.storage.MessagingStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The conversation screen's repository over the messaging storage, working on the IO dispatcher.
 */
class MessagingRepository(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: MessagingStorage,
) {
    /** Keeps the composer's text of the conversation; an empty text removes it. */
    suspend fun setComposerText(conversationId: String, text: String) = withContext(ioDispatcher) {
        storage.store(COMPOSER_TEXT + conversationId, text.ifEmpty { null }, String::class.java)
    }

    suspend fun getComposerText(conversationId: String): String = withContext(ioDispatcher) {
        storage.retrieve(COMPOSER_TEXT + conversationId, String::class.java).orEmpty()
    }

    private companion object {
        const val COMPOSER_TEXT = "composer_text_"
    }
}
