/*
 * Waits, then fades the launcher background from transparent to opaque over 150 ms, and lets
 * AlphaFadeInListener set the final state.
 */
package app.fab

import android.animation.ObjectAnimator
import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.delay

internal class DelayedFadeInAction(
    private val delayMillis: Int,
    private val holder: LauncherHolder,
) {
    suspend operator fun invoke() {
        // The wait is 100 ms shorter than given: SlideAnimationAction passes 200, so the fade runs
        // from 100 to 250 ms. A wait of zero or less returns at once.
        delay((delayMillis - 100).toLong())
        val alphaAnim =
            ObjectAnimator.ofFloat(
                holder.backgroundView,
                "alpha",
                0f,
                1f,
            ).apply {
                duration = 150
                interpolator = DecelerateInterpolator()
                addListener(AlphaFadeInListener(holder))
            }
        alphaAnim.start()
    }
}
