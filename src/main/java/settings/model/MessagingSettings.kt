/*
 * Immutable messaging configuration. integrationId is the only nullable text field. brand, title,
 * description and logoUrl are never null, and both the light and dark themes are required.
 */
package settings.model

data class MessagingSettings(
    val integrationId: String?,
    val enabled: Boolean,
    val brand: String,
    val title: String,
    val description: String,
    val logoUrl: String,
    val lightTheme: ColorTheme,
    val darkTheme: ColorTheme,
    val isMultiConvoEnabled: Boolean,
    val canUserCreateMoreConversations: Boolean
)
