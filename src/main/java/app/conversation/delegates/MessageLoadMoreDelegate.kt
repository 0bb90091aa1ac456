package app.conversation.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.conversation.messages.ChatItem
import app.conversation.messages.LoadMoreStatus
import app.delegates.AdapterDelegate
import com.zoho.livechat.android.R
import loadmore.LoadMoreState
import zendesk.ui.android.common.loadmore.LoadMoreView

/**
 * Draws the row above the oldest message that loads older messages, or offers a retry after a
 * failed load.
 */
class MessageLoadMoreDelegate : AdapterDelegate<ChatItem>() {
    private var onLoadMoreClicked: (() -> Unit)? = null

    fun setOnLoadMoreClicked(clickListener: (() -> Unit)?) { onLoadMoreClicked = clickListener }

    override fun isForViewType(item: ChatItem) = item is ChatItem.LoadMoreItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LoadMoreView(parent.context)) {}

    override fun onBindViewHolder(item: ChatItem, holder: RecyclerView.ViewHolder) {
        val status = (item as ChatItem.LoadMoreItem).status
        (holder.itemView as LoadMoreView).a { rendering ->
            rendering.toBuilder()
                .withRetryAction { onLoadMoreClicked?.invoke() }
                .updateState {
                    it.copy(
                        text = holder.itemView.context.getString(R.string.kit_load_more_failed),
                        loadMoreState = when (status) {
                            LoadMoreStatus.LOADING -> LoadMoreState.LoadMoreIndicatorState.LOADING
                            LoadMoreStatus.FAILED -> LoadMoreState.LoadMoreIndicatorState.FAILED
                            LoadMoreStatus.NONE -> LoadMoreState.LoadMoreIndicatorState.NONE
                        }
                    )
                }.build()
        }
    }
}
