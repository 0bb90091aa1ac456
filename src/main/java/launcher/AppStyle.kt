package launcher

import app.fab.LauncherManager
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB

/**
 * The launcher's look across activities: whether the anchored toggle button shows, and where the
 * windows sit.
 */
object AppStyle {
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
