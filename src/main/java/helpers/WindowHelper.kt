package helpers

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** A screen's window: laid out behind the system bars, and the bars shown or hidden. */
object WindowHelper {
    /** With [fullScreen] the content is laid out behind the status and navigation bars. */
    @JvmStatic
    fun setFullScreen(activity: Activity, fullScreen: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, !fullScreen)
    }

    /** Shows or hides the system bars; hidden, a swipe from the edge shows them for a while. */
    @JvmStatic
    fun setSystemBarsVisible(activity: Activity, visible: Boolean) {
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (visible) {
            controller.show(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
    }
}
