package app.messaging.data

import app.messaging.storage.MessagingStorage
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The conversation screen's repository over the messaging storage, working on the IO dispatcher.
 */
class MessagingRepository(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: MessagingStorage,
)
