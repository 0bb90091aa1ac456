/*
 * Ends the badge fade-out by hiding the badge, resetting its alpha to the value passed in, and
 * clearing the launcher's hidden flag.
 */
package app.fab

import android.animation.Animator
import livechat.ui.view.ViewStyler

internal class FadeOutEndListener(
    private val holder: LauncherHolder,
    private val alpha: Float,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        holder.badgeView?.let { ViewStyler.setGone(it) }
        // SlideAnimationAction passes alphaTo, which is 0f on the hide path, so the hidden badge
        // stays transparent.
        holder.badgeView?.alpha = alpha
        LauncherManager.setLauncherHidden(false)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
