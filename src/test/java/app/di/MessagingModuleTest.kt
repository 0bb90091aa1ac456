/*
 * Checks how MessagingViewFactory merges the user's colour schemes with the themes from the
 * settings, how module storage keeps values, and how HostAppInfo describes the app and device.
 * createView takes the dark user scheme before the light one. The day and night tests show which
 * fields come from the user schemes and which come from the settings themes.
 */
package app.di

import android.content.Context
import android.graphics.Color
import app.chat.HostAppInfo
import app.messaging.data.MessagingStorageSerializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import settings.model.ColorScheme
import settings.model.toColorTheme
import settings.model.toMessagingSettings
import zendesk.android.settings.internal.model.BrandDto
import zendesk.android.settings.internal.model.ColorThemeDto
import zendesk.android.settings.internal.model.NativeMessagingDto

@RunWith(RobolectricTestRunner::class)
class MessagingModuleTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Only the light settings theme sets an icon colour, and the brand is built from a null value.
     */
    private val settings = NativeMessagingDto("int-1", true, BrandDto(null), title = "Support").toMessagingSettings(
        lightTheme = ColorThemeDto("#FFFFFF", "#EEEEEE", "#0000FF", iconColor = "#111111").toColorTheme(),
        darkTheme = ColorThemeDto("#000000", "#222222", "#3333FF").toColorTheme(),
        isMultiConvoEnabled = false,
        canUserCreateMoreConversations = true
    )
    /**
     * Each user scheme sets a single colour, so the assertions show the slot each one feeds: first
     * goes to primaryColor in day mode, and third goes to actionColor in night mode.
     */
    private val light = ColorScheme(first = Color.RED)
    private val dark = ColorScheme(third = Color.GREEN)

    @Test
    fun themeTakesTheUserLightColoursOverTheLightSettings() {
        // In day mode, primaryColor comes from light.first. Action and icon colours keep the light
        // settings values. The user colour is compared after parsing because its string form is
        // not fixed here.
        val theme = MessagingViewFactory().createView(context, settings, dark, light)
        assertEquals(Color.RED, theme.parseColorOrNull(theme.primaryColor))
        assertEquals("#0000FF", theme.actionColor)
        assertEquals("#111111", theme.iconColor)
        // A null brand in BrandDto ends up as an empty string in the settings.
        assertEquals("", settings.brand)
    }

    @Test
    @Config(qualifiers = "night")
    fun nightThemeTakesTheUserDarkColours() {
        // In night mode, primaryColor keeps the dark settings value, while actionColor takes
        // dark.third.
        val theme = MessagingViewFactory().createView(context, settings, dark, light)
        assertEquals("#000000", theme.primaryColor)
        assertEquals(Color.GREEN, theme.parseColorOrNull(theme.actionColor))
    }

    @Test
    fun storageKeepsValuesThroughTheSerializer() {
        val module = MessagingModule()
        // provideStorageType wraps the serializer, and provideStorage builds the storage from it
        // on the application context.
        val storage = module.provideStorage(context, module.provideStorageType(MessagingStorageSerializer()))
        storage.store("c1", "half a sentence", String::class.java)
        assertEquals("half a sentence", storage.retrieve("c1", String::class.java))
        // Storing null under a key makes a later retrieve of that key return null.
        storage.store("c1", null, String::class.java)
        assertEquals(null, storage.retrieve("c1", String::class.java))
    }

    @Test
    fun hostAppInfoDescribesTheHostAndDevice() {
        val info = HostAppInfo.create(context)
        assertEquals(context.packageName, info.appPackage)
        assertEquals("Android", info.deviceOperatingSystem)
        assertEquals(android.os.Build.VERSION.RELEASE, info.deviceOperatingSystemVersion)
        // No installer package is recorded for the test app, and this is reported as an empty
        // string.
        assertEquals("", info.appInstallerPackage)
    }
}
