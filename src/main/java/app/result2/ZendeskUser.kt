/*
 * Holds a user's id and a nullable external id.
 */
package app.result2

data class ZendeskUser(
    val id: String,
    val externalId: String?
)
