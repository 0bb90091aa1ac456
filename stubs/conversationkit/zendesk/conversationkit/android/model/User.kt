// Stand-in for the conversation kit's user model (outside SDK), written from its callers.
package zendesk.conversationkit.android.model

/**
 * i() is the id, f() the host's external id, d() the user's conversations, k() the user's locale.
 */
data class User(
    private val id: String,
    private val externalId: String? = null,
    private val conversations: List<Conversation> = emptyList(),
    private val locale: String? = null,
) {
    fun i(): String = id

    fun f(): String? = externalId

    fun d(): List<Conversation> = conversations

    fun k(): String? = locale
}
