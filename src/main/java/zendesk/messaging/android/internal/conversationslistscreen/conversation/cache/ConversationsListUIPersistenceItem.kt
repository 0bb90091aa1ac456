package zendesk.messaging.android.internal.conversationslistscreen.conversation.cache

/**
 * A conversation as the list last showed it, kept so other screens can show it before the server
 * answers.
 */
data class ConversationsListUIPersistenceItem(
    val id: String,
    val participantName: String,
    val avatarUrl: String?,
    val lastMessage: String,
)
