// Stand-in for the conversation kit's integration config (outside SDK), written from its callers.
package model

/**
 * The config the kit holds for its integration.
 */
data class Config(
    val appId: String,
    val integrationId: String,
)
