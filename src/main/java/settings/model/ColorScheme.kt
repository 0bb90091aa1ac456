/*
 * Holds up to three optional color ints, each null unless supplied.
 */
package settings.model

class ColorScheme(
    val first: Int? = null,
    val second: Int? = null,
    val third: Int? = null
)
