/*
 * Turns touches on the launcher bubble into taps or drags of its overlay window. ACTION_DOWN
 * records the window's position and the finger's raw position. A move past the system touch slop
 * starts a drag, which shifts the layout params and pushes them to the window manager. Lift or
 * cancel then animates the window back to the recorded start. A tap detected while not dragging
 * opens the chat instead.
 */
package app.fab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import kotlin.math.hypot

/**
 * Drags the launcher window with the finger and snaps it back to where the touch began when the
 * finger lifts; a tap opens the chat.
 */
internal class LauncherTouchListener(
    private val holder: LauncherHolder,
) : View.OnTouchListener {
    /** The window's place when the touch began. */
    var startX = 0
        private set
    var startY = 0
        private set
    private var downRawX = 0f
    private var downRawY = 0f
    private var dragging = false
    private var tapDetector: GestureDetector? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The detector is made on the first touch, because it needs the view's context; it then
        // sees every event, including those of drags.
        val detector = tapDetector ?: GestureDetector(view.context, SingleTapConsumer()).also { tapDetector = it }
        // A single tap counts only when no drag is under way, so a release that ends a drag never
        // opens the chat.
        if (detector.onTouchEvent(event) && !dragging) {
            LauncherManager.openChat(view.context)
            return true
        }
        val params = holder.quaternaryLayoutParams ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = params.x
                startY = params.y
                downRawX = event.rawX
                downRawY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // Once dragging has started, every move follows the finger, even inside the slop.
                // For example, with a slop of 8 px, a move of dx 6 and dy 6 (about 8.5 px) starts
                // the drag.
                if (dragging || hypot(dx, dy) > ViewConfiguration.get(view.context).scaledTouchSlop) {
                    dragging = true
                    // Offsets are measured from the down position, not from the last move, so
                    // rounding does not add up across events.
                    params.x = startX + dx.toInt()
                    params.y = startY + dy.toInt()
                    LauncherManager.updateLauncherViewLayout(holder)
                    SyncWindowPositionsAction(holder, params)()
                }
            }
            // A touch that never passed the slop leaves the window where it was.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                snapBack(params.x, params.y)
            }
        }
        return true
    }

    private fun snapBack(fromX: Int, fromY: Int) {
        val params = holder.quaternaryLayoutParams ?: return
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val left = it.animatedValue as Float
                // The fraction runs from 1 to 0, so the window starts at the release point and
                // ends at startX and startY. For example, with a start y of 100 and a release at
                // 300, a fraction of 0.5 gives 200.
                params.x = startX + ((fromX - startX) * left).toInt()
                params.y = startY + ((fromY - startY) * left).toInt()
                LauncherManager.updateLauncherViewLayout(holder)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The other windows are synced only once the animation ends, whereas a drag
                    // syncs them on every move.
                    WindowPositionLambda(holder, this@LauncherTouchListener)()
                    SyncWindowPositionsAction(holder, params)()
                }
            })
        }.start()
    }
}
