package model

/**
 * One row of the conversations list: a conversation, or the row that loads the next page.
 */
sealed class ConversationEntry {
    abstract val id: String

    data class ConversationItem(
        override val id: String,
        val participantName: String,
        val avatarUrl: String?,
        val lastMessage: String,
        val dateTimestamp: String,
        val unreadMessagesCount: Int,
    ) : ConversationEntry()

    data class LoadMore(
        override val id: String = "load_more",
        val text: String,
        val status: LoadMoreStatus,
    ) : ConversationEntry()

    enum class LoadMoreStatus { NONE, LOADING, FAILED }
}
