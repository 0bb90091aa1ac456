package app.color

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

object ThemeColors {
    /**
     * The colour the context's theme gives [attr]: a colour resource it points at, or the colour
     * written in the theme itself. 0 when the theme does not set it.
     */
    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return 0
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** The resource (e.g. a drawable) the context's theme gives [attr]; 0 when it sets none. */
    @JvmStatic
    fun resolveResourceId(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }
}
