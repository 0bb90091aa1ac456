/*
 * Immutable list state: shown entries and load-more status, defaulting to empty and NONE.
 */
package conversation.list

import model.ConversationEntry

data class ConversationsListState(
    val conversations: List<ConversationEntry> = emptyList(),
    val loadMoreStatus: ConversationEntry.LoadMoreStatus = ConversationEntry.LoadMoreStatus.NONE
)
