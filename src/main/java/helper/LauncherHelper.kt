package helper

import android.content.Context
import com.zoho.livechat.android.R

/**
 * The screen and launcher measures, read from the context's resources when asked, so they follow
 * the current orientation.
 */
class LauncherHelper private constructor(private val context: Context) {
    val screenHeight: Int
        get() = context.resources.displayMetrics.heightPixels

    /** The launcher button's size with its margin on both sides. */
    val launcherSize: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.launcher_size) + 2 * launcherMargin

    /** The launcher's distance from the screen edges. */
    val launcherMargin: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.launcher_margin)

    companion object {
        @JvmStatic
        fun create(context: Context): LauncherHelper = LauncherHelper(context.applicationContext)
    }
}
