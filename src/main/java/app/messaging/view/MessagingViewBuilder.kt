package app.messaging.view

import android.content.Context
import android.content.res.Configuration
import settings.model.ColorScheme
import settings.model.ColorTheme
import settings.model.MessagingSettings

object MessagingViewBuilder {
    /**
     * Takes the settings' dark or light theme by the context's night mode, with the user's colours
     * for that mode (first primary, second message, third action) over the colours they set.
     */
    fun create(
        context: Context,
        messagingSettings: MessagingSettings,
        userLightColors: ColorScheme,
        userDarkColors: ColorScheme
    ): ColorTheme {
        val night = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
        val theme = if (night) messagingSettings.darkTheme else messagingSettings.lightTheme
        val colors = if (night) userDarkColors else userLightColors
        return theme.copy(
            primaryColor = colors.first?.toColorCode() ?: theme.primaryColor,
            messageColor = colors.second?.toColorCode() ?: theme.messageColor,
            actionColor = colors.third?.toColorCode() ?: theme.actionColor,
        )
    }

    private fun Int.toColorCode(): String = String.format("#%08X", this)
}
