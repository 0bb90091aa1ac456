/*
 * Builds the conversation list's row views from the parent's context, and turns a conversation
 * entry into the state its row shows, with a text color and click handler added.
 */
package app.conversations.list

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cell.ConversationCellState
import cell.ConversationCellView
import model.ConversationEntry
import resources.ColorResources
import zendesk.ui.android.common.loadmore.LoadMoreView

/**
 * Makes the conversations list's rows and the state a conversation row shows.
 */
internal object ConversationCellFactory {

    fun create(
        parent: ViewGroup,
        onListItemClickLambda: (ConversationEntry.ConversationItem) -> Unit,
    ): ConversationCellView = ConversationCellView(parent.context)

    /**
     * The load-more row takes no item data; it needs only the parent's context.
     */
    fun createLoadMore(parent: ViewGroup): LoadMoreView = LoadMoreView(parent.context)

    /**
     * The text color is resolved through the row view's context. onClick captures this
     * conversation, so a tap hands that same item to the lambda.
     */
    fun createCellState(
        conversation: ConversationEntry.ConversationItem,
        itemView: View,
        onListItemClickLambda: (ConversationEntry.ConversationItem) -> Unit,
    ) = ConversationCellState(
        participantName = conversation.participantName,
        lastMessage = conversation.lastMessage,
        dateTimestamp = conversation.dateTimestamp,
        unreadMessagesCount = conversation.unreadMessagesCount,
        avatarUrl = conversation.avatarUrl,
        textColor = ContextCompat.getColor(itemView.context, ColorResources.colorSecondary),
        onClick = { onListItemClickLambda(conversation) },
    )
}
