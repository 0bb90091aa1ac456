package launcher

import android.content.res.Resources
import android.util.TypedValue
import app.fab.LauncherManager
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB

/**
 * The launcher's look across activities: whether the anchored toggle button shows, and where the
 * windows sit.
 */
object AppStyle {
    // image viewer (#13)
    /** The screen's height: the image viewer shows its image over the whole screen. */
    @JvmStatic
    fun getImageHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The screen's width. */
    @JvmStatic
    fun getImageWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** The shade behind the image viewer's toolbar: the status bar and a toolbar (56dp) high. */
    @JvmStatic
    fun getOverlayHeight(): Int {
        val system = Resources.getSystem()
        val statusBarId = system.getIdentifier("status_bar_height", "dimen", "android")
        val statusBar = if (statusBarId != 0) system.getDimensionPixelSize(statusBarId) else 0
        return statusBar + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, system.displayMetrics).toInt()
    }

    /** The toggle button's last visibility; each new launcher window starts with it. */
    var launcherVisibility: MobilistenToggleFAB.FabsVisibility? = null
        private set

    @JvmStatic
    fun setLauncherVisibility(offset: Float, isVisible: Boolean, position: MobilistenToggleFAB.Position) {
        val visibility = MobilistenToggleFAB.FabsVisibility(offset, isVisible, position)
        launcherVisibility = visibility
        LauncherManager.getLauncherViews().values.forEach { it.binding?.view?.fabsVisibility = visibility }
    }

    /** Puts every launcher window back at its default place on the screen as it now is. */
    @JvmStatic
    fun restoreLauncherLayout() {
        LauncherManager.getLauncherViews().values.forEach { holder ->
            holder.quaternaryLayoutParams?.let { LauncherManager.placeAtDefault(it) }
            LauncherManager.updateLauncherViewLayout(holder)
        }
    }
}
