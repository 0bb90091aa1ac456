/*
 * Finishes the background fade-in started by DelayedFadeInAction, leaving the background fully
 * opaque and the launcher no longer marked hidden.
 */
package app.fab

import android.animation.Animator

internal class AlphaFadeInListener(
    private val holder: LauncherHolder,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        holder.backgroundView?.alpha = 1f
        LauncherManager.setLauncherHidden(false)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
