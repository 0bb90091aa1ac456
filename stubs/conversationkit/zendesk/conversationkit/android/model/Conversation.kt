// Stand-in for the conversation kit's conversation model (outside SDK), written from its callers.
package zendesk.conversationkit.android.model

/**
 * i() is the id, q() tells the user's default conversation, k() the messages, oldest first, m()
 * the user's own participant; hasPrevious tells that older messages than those held exist.
 */
data class Conversation(
    private val id: String,
    private val isDefault: Boolean = false,
    private val messages: List<Message> = emptyList(),
    val displayName: String? = null,
    val iconUrl: String? = null,
    private val participant: Participant = Participant(id = "", userId = ""),
    val hasPrevious: Boolean = false,
) {
    fun i(): String = id

    fun q(): Boolean = isDefault

    fun k(): List<Message> = messages

    fun m(): Participant = participant
}

/**
 * The user's membership in a conversation, with the number of messages they have not read yet.
 */
data class Participant(
    val id: String,
    val userId: String,
    val unreadCount: Int = 0,
)

/**
 * One page of the user's conversations; hasMore tells that a later page exists.
 */
data class ConversationsPage(
    val conversations: List<Conversation>,
    val hasMore: Boolean,
)
