package cell

/**
 * What one conversation cell shows, and what a tap on it does.
 */
data class ConversationCellState(
    val participantName: String,
    val lastMessage: String,
    val dateTimestamp: String,
    val unreadMessagesCount: Int,
    val avatarUrl: String?,
    val textColor: Int? = null,
    val onClick: () -> Unit = {},
)
