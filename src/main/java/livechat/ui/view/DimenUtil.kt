package livechat.ui.view

import android.content.res.Resources
import kotlin.math.roundToInt

object DimenUtil {
    /** Density-independent pixels to pixels on this device's screen, rounded to the nearest. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
