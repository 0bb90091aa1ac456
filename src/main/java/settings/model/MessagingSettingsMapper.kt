/*
 * Combines the DTO with themes and flags built elsewhere into MessagingSettings. The DTO's d() and
 * c() fill integrationId and enabled by position. Missing brand, title, description or logo text
 * becomes an empty string through orEmpty. Brand is also empty when a() itself returns null,
 * because of the safe call.
 */
package settings.model

import zendesk.android.settings.internal.model.NativeMessagingDto

internal fun NativeMessagingDto.toMessagingSettings(
    lightTheme: ColorTheme,
    darkTheme: ColorTheme,
    isMultiConvoEnabled: Boolean,
    canUserCreateMoreConversations: Boolean
) = MessagingSettings(
    d(),
    c(),
    brand = a()?.f().orEmpty(),
    title = g().orEmpty(),
    description = b().orEmpty(),
    logoUrl = e().orEmpty(),
    lightTheme,
    darkTheme,
    isMultiConvoEnabled,
    canUserCreateMoreConversations
)
