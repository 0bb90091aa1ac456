package extensions

import android.view.View

/** Takes the view out of the layout (GONE); a null view is left alone. */
fun View?.hide() {
    this ?: return
    visibility = View.GONE
}
