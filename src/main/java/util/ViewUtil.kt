package util

import android.view.View

/** Helpers for the chat screen's transient views (the dialogs shown inside the screen). */
object ViewUtil {
    /** Puts a transient [view] back to its initial state: cleared of focus and off the screen. */
    @JvmStatic
    fun reset(view: View?) {
        view ?: return
        view.clearFocus()
        view.visibility = View.GONE
    }
}
