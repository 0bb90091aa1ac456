package swipe

import androidx.recyclerview.widget.ItemTouchHelper

/** The chat list's touch helper for swiping a message to reply. */
class SwipeTouchHelper(callback: SwipeToReplyCallback) : ItemTouchHelper(callback)
