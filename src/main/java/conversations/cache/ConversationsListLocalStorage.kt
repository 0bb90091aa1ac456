/*
 * Defines suspending storage for conversations-list UI items: save one item, or load one by
 * conversation id, which may yield null.
 */
package conversations.cache

import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem

internal interface ConversationsListLocalStorage {
    suspend fun save(item: ConversationsListUIPersistenceItem)
    suspend fun load(conversationId: String): ConversationsListUIPersistenceItem?
}
