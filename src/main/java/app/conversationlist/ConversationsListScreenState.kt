/*
 * Describes everything the conversations list screen shows as an immutable data class whose
 * defaults give an empty screen: no theme, blank texts, no conversations, idle create and list
 * states, and pagination at offset zero with no load-more status.
 */
package app.conversationlist

import core.ConnectionState
import settings.model.ColorTheme
import model.ConversationEntry

internal data class ConversationsListScreenState(
    val colorTheme: ColorTheme? = null,
    val title: String = "",
    val description: String = "",
    val logoUrl: String = "",
    val isMultiConvoEnabled: Boolean = false,
    val canUserCreateMoreConversations: Boolean = false,
    val conversations: List<ConversationEntry> = emptyList(),
    val connectionStatus: ConnectionState? = null,
    val showDeniedPermission: Boolean = false,
    val createConversationState: ConversationState = ConversationState.IDLE,
    val conversationsListState: ConversationState = ConversationState.IDLE,
    val shouldLoadMore: Boolean = false,
    val currentPaginationOffset: Int = 0,
    val loadMoreStatus : ConversationEntry.LoadMoreStatus = ConversationEntry.LoadMoreStatus.NONE
)
