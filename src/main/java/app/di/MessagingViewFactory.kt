package app.di

import android.content.Context
import app.messaging.ColorScheme
import app.messaging.MessagingSettings
import app.messaging.theme.ColorTheme
import app.messaging.view.MessagingViewBuilder

/**
 * Builds the messaging view theme from settings and the user's two color schemes.
 */
class MessagingViewFactory {
    /**
     * The builder takes light colors before dark, so the two arguments are passed in the opposite
     * order to this signature.
     */
    fun createView(
        context: Context,
        messagingSettings: MessagingSettings,
        userDarkColors: ColorScheme,
        userLightColors: ColorScheme
    ): ColorTheme = MessagingViewBuilder.create(
        context,
        messagingSettings,
        userLightColors,
        userDarkColors
    )
}
