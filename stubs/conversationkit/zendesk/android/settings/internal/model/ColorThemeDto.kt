// Stand-in for the SDK's colour theme settings model (outside SDK), written from its callers.
package zendesk.android.settings.internal.model

/**
 * Colour codes such as "#1F73B7": e() primary, c() message, a() action, d() notify, b() icon.
 */
data class ColorThemeDto(
    private val primaryColor: String,
    private val messageColor: String,
    private val actionColor: String,
    private val notifyColor: String? = null,
    private val iconColor: String? = null,
) {
    fun a(): String = actionColor

    fun b(): String? = iconColor

    fun c(): String = messageColor

    fun d(): String? = notifyColor

    fun e(): String = primaryColor
}
