package swipe

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe a message row sideways ([swipeDirs], e.g. ItemTouchHelper.RIGHT) to reply to it: the row
 * springs back and [onSwiped] gets its adapter position. Rows are not dragged.
 */
class SwipeToReplyCallback(dragDirs: Int, swipeDirs: Int, private val onSwiped: (Int) -> Unit) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return
        // The row stays in the list: it is rebound in place after the swipe.
        viewHolder.bindingAdapter?.notifyItemChanged(position)
        onSwiped(position)
    }
}
