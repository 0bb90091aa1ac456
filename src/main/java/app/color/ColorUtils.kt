package app.color

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

/**
 * Colours the chat cards take from the theme, and the rounded backgrounds they draw with them.
 */
object ColorUtils {
    /** The colour the theme gives [attr]; 0 when the theme does not set it. */
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int = ThemeColors.resolveColor(context, attr)

    /** The resource (a drawable) the theme points [attr] at; 0 when it sets none. */
    @JvmStatic
    fun getAttrResourceId(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.resourceId else 0
    }

    /**
     * A rectangle with [radius] corners filled with [color]; a stroke of [strokeWidth] in
     * [strokeColor] when the width is positive, dashed when [dashWidth] is.
     */
    @JvmStatic
    fun createRoundedDrawable(strokeColor: Int, color: Int, radius: Int, strokeWidth: Int, dashWidth: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius.toFloat()
            setColor(color)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor, dashWidth.toFloat(), if (dashWidth > 0) dashWidth.toFloat() else 0f)
        }

    /** [color] with its alpha set to [percent] of full. */
    @JvmStatic
    fun applyAlpha(color: Int, percent: Int): Int =
        Color.argb(Math.round(255 * percent / 100f), Color.red(color), Color.green(color), Color.blue(color))

    /** The colour of text on a button of the accent colour. */
    @JvmStatic
    fun getButtonTextColor(context: Context): Int = getAttrColor(context, com.zoho.livechat.android.R.attr.colorOnSecondary)

    /** The tint of the cards' icons. */
    @JvmStatic
    fun getTintColor(context: Context): Int = getAttrColor(context, com.zoho.livechat.android.R.attr.colorControlNormal)
}
