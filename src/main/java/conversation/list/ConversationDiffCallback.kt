package conversation.list

import androidx.recyclerview.widget.DiffUtil
import model.ConversationEntry

/** Rows are the same row when their ids match, and unchanged when all their fields match. */
internal object ConversationDiffCallback : DiffUtil.ItemCallback<ConversationEntry>() {
    override fun areItemsTheSame(oldItem: ConversationEntry, newItem: ConversationEntry) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ConversationEntry, newItem: ConversationEntry) = oldItem == newItem
}
