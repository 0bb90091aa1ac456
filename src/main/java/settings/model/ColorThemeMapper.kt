/*
 * Builds a ColorTheme from the DTO's e, c, a, d and b accessors, mapped positionally to the
 * primary, message, action, notify and icon colors.
 */
package settings.model

import zendesk.android.settings.internal.model.ColorThemeDto

internal fun ColorThemeDto.toColorTheme() =
    ColorTheme(e(), c(), a(), d(), b())
