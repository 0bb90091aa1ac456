/*
 * When the rise animation ends, shows the launcher for the current activity again and reapplies
 * any saved launcher properties. If none are saved, it calls AppStyle.setLauncherVisibility with
 * 1f, true and the bottom position instead.
 */
package app.fab

import android.animation.Animator
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import style.AppStyle

internal class ShowBottomFabListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        LauncherManager.showLauncherWithTrace(LauncherManager.currentActivity)
        LauncherManager.launcherPropertiesField?.let {
            LauncherManager.setLauncherProperties(it)
        } ?: run {
            AppStyle.setLauncherVisibility(
                1f,
                true,
                MobilistenToggleFAB.Position.Bottom,
            )
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
