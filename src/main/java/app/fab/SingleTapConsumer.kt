/*
 * Gesture listener that reports every single tap-up as handled and leaves all other callbacks at
 * their default false.
 */
package app.fab

import android.view.GestureDetector
import android.view.MotionEvent

internal class SingleTapConsumer : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }
}
