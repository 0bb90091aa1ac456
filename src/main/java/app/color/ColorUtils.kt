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
     * A drawable of [shape] (a GradientDrawable shape: 0 is a rectangle) with [radius] corners,
     * filled with [color]; a stroke of [strokeWidth] in [strokeColor] when the width is positive.
     */
    @JvmStatic
    fun createRoundedDrawable(shape: Int, color: Int, radius: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable =
        GradientDrawable().apply {
            this.shape = shape
            cornerRadius = radius.toFloat()
            setColor(color)
            if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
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

    /** A round-cornered shape of [shape] (a GradientDrawable shape: 1 is an oval) filled with [color]. */
    @JvmStatic
    fun createShapeDrawable(shape: Int, color: Int): GradientDrawable =
        GradientDrawable().apply {
            this.shape = shape
            setColor(color)
        }

    /** "DARK" when the context is in night mode, else "LIGHT". */
    @JvmStatic
    fun getThemeName(context: Context): String =
        if (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"

    /** How the theme shows the typing dots: 1 adds the "typing" label beside them, 0 (unset) dots only. */
    @JvmStatic
    fun getTypingIndicatorStyle(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(com.zoho.livechat.android.R.attr.siq_typing_indicator_style, value, true)) value.data else 0
    }

    /** The colour the theme of [context] gives [attr]; 0 without a context. */
    @JvmStatic
    fun getColor(context: Context?, attr: Int): Int = if (context == null) 0 else getAttrColor(context, attr)

    @JvmStatic
    fun getAccentColor(context: Context?): Int = getColor(context, com.zoho.livechat.android.R.attr.colorAccent)
    /** The theme's accent, which links and highlights take; 0 without a context. */
    @JvmStatic
    fun getThemeColor(context: Context?): Int = getColor(context, com.zoho.livechat.android.R.attr.colorAccent)

    /** A transparent box with a [widthDp] wide border of [color] and slightly rounded corners. */
    @JvmStatic
    fun borderDrawable(widthDp: Int, color: Int): GradientDrawable =
        createRoundedDrawable(GradientDrawable.RECTANGLE, Color.TRANSPARENT, style.AppStyle.dpToPx(8f), style.AppStyle.dpToPx(widthDp.toFloat()), color)

    /** The colour the theme gives [attr]. */
    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int = getAttrColor(context, attr)

    /** A shape of [shape] (1 is an oval) filled with [color] (as [createShapeDrawable]). */
    @JvmStatic
    fun createRoundedDrawable(shape: Int, color: Int): GradientDrawable = createShapeDrawable(shape, color)
}
