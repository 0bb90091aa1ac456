/*
 * Persists conversations-list UI items through a MessagingStorage, running every store and
 * retrieve call on the injected dispatcher so that callers suspend instead of blocking their own
 * thread on storage work.
 */
package conversations.cache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.messaging.storage.MessagingStorage
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem

internal class ConversationsListPersistence(
    private val ioDispatcher: CoroutineDispatcher,
    private val storage: MessagingStorage,
) : ConversationsListLocalStorage {

    override suspend fun save(item: ConversationsListUIPersistenceItem) {
        withContext(ioDispatcher) {
            // The item's own id is the storage key, so a later load must pass that same id to read
            // the item back.
            storage.store(item.id, item, ConversationsListUIPersistenceItem::class.java)
        }
    }

    /**
     * Returns whatever the storage yields for the given id, including null.
     */
    override suspend fun load(conversationId: String): ConversationsListUIPersistenceItem? {
        return withContext(ioDispatcher) {
            // Branches on the requested class name: wrapper types are retrieved by their primitive
            // class and cast, and any other type is retrieved by the class itself.
            when (ConversationsListUIPersistenceItem::class.java.name) {
                Integer::class.java.name ->
                    storage.retrieve(conversationId, Int::class.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?

                java.lang.Float::class.java.name ->
                    storage.retrieve(conversationId, Float::class.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?

                java.lang.Boolean::class.java.name ->
                    storage.retrieve(conversationId, Boolean::class.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?

                java.lang.Long::class.java.name ->
                    storage.retrieve(conversationId, Long::class.javaPrimitiveType!!) as ConversationsListUIPersistenceItem?

                else ->
                    storage.retrieve(conversationId, ConversationsListUIPersistenceItem::class.java)
            }
        }
    }
}
