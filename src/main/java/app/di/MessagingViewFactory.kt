/*
 * Turns messaging settings and two host colour schemes into a colour theme through the view
 * builder.
 */
package app.di

import android.content.Context
import app.messaging.view.MessagingViewBuilder
import settings.model.ColorScheme
import settings.model.ColorTheme
import settings.model.MessagingSettings

class MessagingViewFactory {
    /**
     * The builder receives the light colours before the dark ones, the reverse of this method's
     * parameter order.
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
