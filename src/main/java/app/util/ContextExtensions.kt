package app.util

import android.content.Context
import app.color.ColorUtils

/** The colour the context's theme gives the attribute [attr]. */
fun Context.getAttrColor(attr: Int): Int = ColorUtils.getAttrColor(this, attr)
