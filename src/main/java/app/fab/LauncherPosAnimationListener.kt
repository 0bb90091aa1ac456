/*
 * Applies the launcher's final placement when a position animation ends. The offset is read from a
 * shared FloatRef at that moment, so the last value written into it decides the margins. In
 * floating mode it pins the launcher view to the top or bottom of its ConstraintLayout and to one
 * horizontal edge, then hides the current holder's binding view. Afterwards it restores the layout
 * in landscape and hands the offset, the hidden state and the position to AppStyle.
 */
package app.fab

import android.animation.Animator
import android.content.res.Configuration
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Ref
import style.AppStyle
import livechat.ui.view.DimenUtil

internal class LauncherPosAnimationListener(
    private val holder: LauncherHolder,
    private val offsetRef: Ref.FloatRef,
    private val isOpening: Boolean,
    private val position: MobilistenToggleFAB.Position,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // Truncates toward zero before any margin arithmetic, so 412.7 becomes 412.
        val offset: Int =offsetRef.element.toInt()
        LiveChatUtil.log(
            "LauncherPos onEnd ${offsetRef.element} " +
                (
                    LauncherManager.getScreenHeight() - offsetRef.element.toInt() - DimenUtil.dpToPx(
                        88
                    )
                    )
        )
        if (LauncherManager.isFloatingLauncherMode()) {
            holder.binding?.view?.let { it: View ->
                val layoutParams: ConstraintLayout.LayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                val fabPosition = holder.binding?.view?.fabsVisibility?.position
                // A top-anchored launcher measures its margin down from the maximum Y. For
                // example, max Y 1800, offset 400 and 88dp at 3x density (264 px) give a top
                // margin of 1136.
                if (fabPosition == MobilistenToggleFAB.Position.Top) {
                    layoutParams.topMargin =
                        LauncherManager.getLauncherMaxY() - offset - DimenUtil.dpToPx(
                            88
                        )
                    layoutParams.verticalBias = 0f
                    layoutParams.bottomMargin = 0
                } else {
                    // Any other position, including a null one, anchors to the bottom using the
                    // margin that LauncherManager derives from the offset.
                    layoutParams.verticalBias = 1f
                    layoutParams.topMargin = 0
                    layoutParams.bottomMargin = LauncherManager.getLauncherOffset(offset)
                }
                // Opening pins the view to the left edge with bias 0, and closing pins it to the
                // right edge with bias 1.
                layoutParams.horizontalBias = if (isOpening) 0f else 1f
                // Reassigning the params makes the view apply the changed margins and biases.
                it.layoutParams = layoutParams
            }
            LauncherManager.getLauncherHolder()?.let { holder ->
                holder.binding?.getView()?.let { it: View ->
                    it.visibility = View.GONE
                }
            }
        }
        val orientation = LauncherManager.application.resources.configuration.orientation
        LauncherManager.getScreenHeight()
        // Only in landscape is the launcher layout restored before visibility is set.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppStyle.restoreLauncherLayout()
        }
        // The hidden flag passed here is the inverse of isOpening.
        AppStyle.setLauncherVisibility(
            offset.toFloat(),
            !isOpening,
            position
        )
        LiveChatUtil.log("LauncherPos AnimationEnd")
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
