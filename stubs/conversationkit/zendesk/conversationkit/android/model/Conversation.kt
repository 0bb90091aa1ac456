// Stand-in for the conversation kit's conversation model (outside SDK), written from its callers.
package zendesk.conversationkit.android.model

/**
 * i() is the id, q() tells the user's default conversation, k() the messages, oldest first.
 */
data class Conversation(
    private val id: String,
    private val isDefault: Boolean = false,
    private val messages: List<Message> = emptyList(),
) {
    fun i(): String = id

    fun q(): Boolean = isDefault

    fun k(): List<Message> = messages
}
