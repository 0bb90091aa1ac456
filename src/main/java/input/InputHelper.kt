package input

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the newest message in sight while the input grows or shrinks: when the anchor view
 * changes height, the chat list (reversed, newest at position 0) scrolls back to it.
 */
class InputHelper {
    private var recyclerView: RecyclerView? = null
    private var anchor: View? = null

    private val layoutListener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
        if (bottom - top != oldBottom - oldTop) recyclerView?.scrollToPosition(0)
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    fun setAnchor(view: View?) {
        anchor?.removeOnLayoutChangeListener(layoutListener)
        anchor = view
        view?.addOnLayoutChangeListener(layoutListener)
    }
}
