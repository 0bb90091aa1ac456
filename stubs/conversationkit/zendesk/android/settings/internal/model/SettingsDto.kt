// Stand-in for the SDK's integration settings model (outside SDK), written from its callers.
package zendesk.android.settings.internal.model

/**
 * The integration's settings as the server gives them: messaging settings, the light and dark
 * colour themes and what the user may do with conversations (create more, attach files).
 */
data class SettingsDto(
    val nativeMessaging: NativeMessagingDto,
    val lightTheme: ColorThemeDto,
    val darkTheme: ColorThemeDto,
    val isMultiConvoEnabled: Boolean,
    val canUserCreateMoreConversations: Boolean,
    val isAttachmentsEnabled: Boolean = false,
)
