// Stand-in for the conversation kit's settings (outside SDK), written from its callers.
package core

/**
 * What the host gives the kit: its integration id and the base URL of the server it talks to.
 */
data class ConversationKitSettings(
    val integrationId: String,
    val baseUrl: String,
)
