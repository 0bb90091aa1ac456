/*
 * Slides the launcher bubble in or out vertically while fading its badge, each over 200 ms. It
 * does nothing while the launcher is marked hidden, unless force is set. It sets that flag itself,
 * and end listeners clear it, so non-forced calls cannot overlap a running slide. Showing launches
 * the delayed background fade in the receiver scope. Hiding attaches end listeners and then
 * branches on clearOthers: either it tears down other activities' launcher views and lowers the
 * fab views, or it pre-hides the bubbles of the next tracked activities.
 */
package app.fab

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import launcher.LauncherViewCache
import app.manager.ApplicationManager
import livechat.ui.view.ViewStyler

internal class SlideAnimationAction(
    private val force: Boolean,
    private val show: Boolean,
    private val clearOthers: Boolean,
) {
    operator fun CoroutineScope.invoke() {
        // A slide already in progress leaves the hidden flag set, so non-forced calls return here.
        if (!force && LauncherManager.isLauncherHiddenState()) return
        val holder: LauncherHolder = LauncherManager.getLauncherHolder() ?: return
        val view = holder.bubbleView ?: return

        // The travel distance is the measured height plus the dismiss delay; for example, a height
        // of 168 px and a delay of 32 give 200 px.
        val translation: Float = view.measuredHeight + LauncherManager.getDismissDelay()
        val startTranslation = if (show) translation else 0f
        val endTranslation = if (show) 0f else translation

        // Showing proceeds only from GONE and hiding only from VISIBLE, so an INVISIBLE bubble is
        // left untouched in both directions.
        if (show) {
            if (view.visibility != View.GONE) return
            // The background starts transparent; on the show path DelayedFadeInAction brings it
            // back.
            holder.backgroundView?.alpha = 0f
            holder.badgeView?.let { ViewStyler.setVisible(it) }
            LauncherManager.showBadge(holder)
            holder.bubbleView?.let { ViewStyler.setVisible(it) }
            // Places the bubble at the full offset so the slide starts from there.
            view.translationY = translation
        } else {
            if (view.visibility != View.VISIBLE) return
            holder.backgroundView?.alpha = 0f
            view.translationY = 0f
        }
        // On the show path AlphaFadeInListener clears this flag; on the hide path both end
        // listeners clear it.
        LauncherManager.setLauncherHidden(true)

        // The badge alpha runs from 0 to 1 when showing and from 1 to 0 when hiding.
        val alphaFrom = if (show) 0f else 1f
        val alphaTo = if (show) 1f else 0f

        val bubbleAnim =
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                startTranslation,
                endTranslation,
            ).apply {
                duration = 200
                interpolator = DecelerateInterpolator()
            }
        val badgeAnim =
            ObjectAnimator.ofFloat(
                holder.badgeView,
                "alpha",
                alphaFrom,
                alphaTo,
            ).apply {
                duration = 200
                interpolator = DecelerateInterpolator()
            }
        if (show) {
            // This coroutine runs independently of the caller; both animators below start without
            // waiting for it.
            launch { DelayedFadeInAction(200, holder).invoke() }
        } else {
            // After hiding, the bubble is gone at the full offset and the badge is gone at alpha
            // 0.
            bubbleAnim.addListener(SlideOutEndListener(holder, translation))
            badgeAnim.addListener(FadeOutEndListener(holder, alphaTo))
            if (clearOthers) {
                if (!ApplicationManager.isInBackground()) {
                    // Drop the launcher views of every other activity
                    runCatching {
                        LauncherManager.getLauncherViews().entries.forEach {
                            val newHolder = it.value
                            // Holders are compared to the current holder by hashCode, so the
                            // current holder's entry is spared. Any exception ends the loop for
                            // the remaining entries and is swallowed by runCatching.
                            if (LauncherManager.getLauncherHolder().hashCode() != newHolder.hashCode()) {
                                LauncherViewCache.removeLauncherViewsFor(it.key)
                                LauncherManager.getWindowManager()?.removeViewImmediate(newHolder.dismissBinding)
                                LauncherManager.attachLauncherViews(newHolder)
                            }
                        }
                    }
                    // The map is cleared even if the loop stopped early, and the current holder's
                    // entry is cleared too.
                    LauncherManager.getLauncherViews().clear()
                }
                // Lowers the base fab and main fab views together, from 0 to the bubble's travel
                // distance. ShowBottomFabListener then shows the launcher again.
                val rise =
                    ValueAnimator.ofFloat(0f, translation).apply {
                        duration = 200
                        interpolator = DecelerateInterpolator()
                        addUpdateListener {
                            holder.baseFabBinding?.getView()?.let { view: View ->
                                view.translationY = (it.animatedValue as Float)
                            }
                            holder.binding?.view?.let { view: View ->
                                view.translationY = (it.animatedValue as Float)
                            }
                        }
                        addListener(ShowBottomFabListener())
                    }
                rise.start()
            } else {
                if (!ApplicationManager.isInBackground()) {
                    // Pre-hides the second and third tracked activities. For example, with four
                    // hash codes, subList(1, 3) takes indices 1 and 2, in the set's iteration
                    // order.
                    if (ApplicationManager.activityHashCodes.size > 1) {
                        ApplicationManager.activityHashCodes.toList()
                            .subList(1, min(3, ApplicationManager.activityHashCodes.size))
                            .forEach {
                                LauncherManager.getLauncherViews()[it]?.run {
                                    bubbleView?.translationY = translation
                                    (badgeView ?: return@forEach).alpha = 0f
                                }
                            }
                    }
                }
            }
        }
        // Both animators start together and run their 200 ms side by side.
        badgeAnim.start()
        bubbleAnim.start()
    }
}
