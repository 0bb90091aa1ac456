/*
 * Binds a load-more entry to a LoadMoreView, setting its text, theme colors, indicator state and
 * retry action.
 */
package conversation.list

import androidx.core.content.ContextCompat
import loadmore.LoadMoreState
import model.ConversationEntry
import resources.ColorResources
import zendesk.ui.android.common.loadmore.LoadMoreView

internal class LoadMoreViewHolder(
    val loadMoreView: LoadMoreView,
    val loadMoreClickListener: ((ConversationEntry.LoadMore) -> Unit)?
) : ConversationBaseViewHolder(loadMoreView) {

    fun bindLoadMore(loadMoreEntry: ConversationEntry.LoadMore) {
        loadMoreView.a {
            // The retry action captures the bound entry, so a retry reports the entry from the
            // latest bind; with a null listener it does nothing.
            it.toBuilder()
                .withRetryAction { loadMoreClickListener?.invoke(loadMoreEntry) }
                .updateState {
                    it.copy(
                        text = loadMoreEntry.text,
                        textColor = ContextCompat.getColor(itemView.context, ColorResources.colorSecondary),
                        loadMoreIndicatorColor = ContextCompat.getColor(itemView.context, ColorResources.colorAccent),
                        loadMoreState = when (loadMoreEntry.status) {
                            ConversationEntry.LoadMoreStatus.LOADING -> LoadMoreState.LoadMoreIndicatorState.LOADING
                            ConversationEntry.LoadMoreStatus.FAILED -> LoadMoreState.LoadMoreIndicatorState.FAILED
                            ConversationEntry.LoadMoreStatus.NONE -> LoadMoreState.LoadMoreIndicatorState.NONE
                        }
                    )
                }.build()
        }
    }
}
