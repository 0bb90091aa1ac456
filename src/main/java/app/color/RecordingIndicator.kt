package app.color

import android.view.View

/**
 * The recording bar of a voice note: active while the note records and will be sent, dimmed
 * while the finger slides towards cancelling it.
 */
class RecordingIndicator(private val view: View) {
    fun setActive(active: Boolean) {
        view.isActivated = active
        view.alpha = if (active) 1f else 0.5f
    }
}
