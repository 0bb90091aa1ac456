/*
 * Holds conversation entries in an in-memory map keyed by entry id, which callers fill in bulk,
 * query one at a time, or copy out as a snapshot.
 */
package conversations.cache

import model.ConversationEntry

internal class ConversationCache {
    private val entries = mutableMapOf<String, ConversationEntry>()

    fun clear() {
        entries.clear()
    }

    fun copyEntries(): Map<String, ConversationEntry> = entries.toMap()

    fun findEntry(conversationId: String): ConversationEntry? = entries[conversationId]

    /**
     * An entry whose id is already present replaces the stored one, so among duplicates in one
     * list the last wins.
     */
    fun putEntries(conversationEntries: List<ConversationEntry>) {
        conversationEntries.forEach {
            entries[it.id] = it
        }
    }
}
