/*
 * Holds a theme's colors as string codes, and notifyColor and iconColor may be null. It also
 * parses any such code into an Android color int.
 */
package settings.model

import android.graphics.Color

data class ColorTheme(
    val primaryColor: String,
    val messageColor: String,
    val actionColor: String,
    val notifyColor: String?,
    val iconColor: String?
) {
    /**
     * Both exceptions caught here map to null, so callers must handle a missing color. The method
     * reads none of the theme's own fields.
     */
    fun parseColorOrNull(colorCode: String): Int? {
        return try {
            Color.parseColor(colorCode)
        } catch (e: IllegalArgumentException) {
            null
        } catch (e: StringIndexOutOfBoundsException) {
            null
        }
    }
}
