// Stand-in for the conversation kit's message model (outside SDK), written from its callers.
package zendesk.conversationkit.android.model

data class Message(
    private val id: String,
) {
    fun h(): String = id
}
