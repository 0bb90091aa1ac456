/*
 * Ends the bubble slide-out by hiding the bubble, keeping it translated by the given offset, and
 * clearing the launcher's hidden flag.
 */
package app.fab

import android.animation.Animator
import livechat.ui.view.ViewStyler

internal class SlideOutEndListener(
    private val holder: LauncherHolder,
    private val offset: Float,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        holder.bubbleView?.let { ViewStyler.setGone(it) }
        holder.bubbleView?.translationY = offset
        LauncherManager.setLauncherHidden(false)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
