/*
 * Feeds a list of conversation entries into a RecyclerView, showing conversation rows and a
 * load-more row. Each entry's subtype picks a view type by enum ordinal, onCreateViewHolder turns
 * that ordinal back into a cell or load-more holder, and bindItem casts the entry to match the
 * holder. Click and retry listeners live in mutable fields that holders reach through wrapper
 * lambdas.
 */
package conversation.list

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.conversations.list.ConversationCellFactory
import conversation.list.ConversationViewType.CONVERSATION
import conversation.list.ConversationViewType.LOAD_MORE
import model.ConversationEntry

internal class ConversationsListAdapter : ListAdapter<ConversationEntry, ConversationBaseViewHolder>(ConversationDiffCallback) {

    /**
     * Default no-op listeners; the cell lambdas below read these fields at click time, so a
     * listener set after holders exist still takes effect.
     */
    private var listItemClickListener = { item: ConversationEntry.ConversationItem -> Unit }
    private var retryClickListener = { item: ConversationEntry.LoadMore -> Unit }

    override fun onBindViewHolder(holder: ConversationBaseViewHolder, position: Int) = bindItem(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationBaseViewHolder {
        // viewType is the ordinal produced by getItemViewType, e.g. a LoadMore entry gives
        // LOAD_MORE.ordinal, so values() indexes back to the same constant.
        return when (ConversationViewType.values()[viewType]) {
            CONVERSATION ->
                ConversationViewHolder(
                    ConversationCellFactory.create(
                        parent = parent,
                        onListItemClickLambda = { listItemClickListener.invoke(it) }
                    )
                )
            LOAD_MORE -> LoadMoreViewHolder(ConversationCellFactory.createLoadMore(parent)) { retryClickListener(it) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // NO_POSITION yields -1 instead of calling getItem with an invalid index.
            RecyclerView.NO_POSITION -> -1
            else ->
                when (getItem(position)) {
                    is ConversationEntry.ConversationItem -> CONVERSATION.ordinal
                    is ConversationEntry.LoadMore -> LOAD_MORE.ordinal
                }
        }
    }

    /**
     * Sets a click listener which gets invoked when a list item is clicked.
     */
    internal fun setListItemClickListener(listItemClickListener: (ConversationEntry.ConversationItem) -> Unit) {
        this.listItemClickListener = listItemClickListener
    }

    /**
     * Sets a click listener which gets invoked when loading more items is retried.
     */
    internal fun setRetryClickListener(retryClickListener: (ConversationEntry.LoadMore) -> Unit) {
        this.retryClickListener = retryClickListener
    }

    private fun bindItem(holder: ConversationBaseViewHolder, position: Int) {
        // The holder class, chosen from the entry's view type, decides which entry subtype the
        // item is cast to.
        if (holder is ConversationViewHolder) {
            val conversation = getItem(position) as ConversationEntry.ConversationItem

            val cellRendering = ConversationCellFactory.createCellState(conversation, holder.itemView) { listItemClickListener.invoke(it) }

            holder.bind(cellRendering)
        }
        if (holder is LoadMoreViewHolder) {
            holder.bindLoadMore(getItem(position) as ConversationEntry.LoadMore)
        }
    }
}
