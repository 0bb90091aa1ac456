/*
 * Holds one conversation cell view and redraws it by passing each bound cell state to render.
 */
package conversation.list

import cell.ConversationCellState
import cell.ConversationCellView

internal class ConversationViewHolder(private val conversationCellView: ConversationCellView) : ConversationBaseViewHolder(conversationCellView) {

    fun bind(conversationCellState: ConversationCellState) {
        conversationCellView.render(conversationCellState)
    }
}
