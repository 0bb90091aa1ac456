/*
 * Bundles the callbacks and list state for a conversations list into an immutable rendering built
 * by a nested builder. toBuilder copies every value back into a builder, so a caller can change a
 * few fields and build a new rendering while keeping the rest.
 */
package conversation.list

import model.ConversationEntry

class ConversationsListRendering(builder: ConversationsListRenderingBuilder) {

    val listItemClickListener: (ConversationEntry.ConversationItem) -> Unit = builder.listItemClickListener
    val retryItemClickListener: (ConversationEntry.LoadMore) -> Unit = builder.retryItemClickListener
    /**
     * Kept alongside conversationsListState, which has its own loadMoreStatus; build copies both
     * without syncing them.
     */
    val loadMoreStatus: ConversationEntry.LoadMoreStatus = builder.loadMoreStatus
    val onLastItemScrolled: () -> Unit = builder.onLastItemScrolled
    val conversationsListState: ConversationsListState = builder.conversationsListState

    /**
     * Builds a rendering with no-op callbacks, NONE status and an empty state.
     */
    constructor() : this(ConversationsListRenderingBuilder())

    internal fun toBuilder(): ConversationsListRenderingBuilder =
        ConversationsListRenderingBuilder(this)

    class ConversationsListRenderingBuilder internal constructor() {

        var listItemClickListener: (ConversationEntry.ConversationItem) -> Unit = {}
        var retryItemClickListener: (ConversationEntry.LoadMore) -> Unit = {}
        var loadMoreStatus: ConversationEntry.LoadMoreStatus = ConversationEntry.LoadMoreStatus.NONE
        var onLastItemScrolled: () -> Unit = {}
        var conversationsListState = ConversationsListState()

        // Copies each field of an existing rendering; used by toBuilder.
        internal constructor(rendering: ConversationsListRendering) : this() {
            listItemClickListener = rendering.listItemClickListener
            retryItemClickListener = rendering.retryItemClickListener
            loadMoreStatus = rendering.loadMoreStatus
            onLastItemScrolled = rendering.onLastItemScrolled
            conversationsListState = rendering.conversationsListState
        }

        fun build(): ConversationsListRendering = ConversationsListRendering(this)

        // Each with-method sets one field and returns this builder for chaining.
        fun withOnLastItemScrolled(onLastItemScrolled: () -> Unit): ConversationsListRenderingBuilder {
            this.onLastItemScrolled = onLastItemScrolled
            return this
        }

        fun withListItemClickListener(onListItemClickLambda: (ConversationEntry.ConversationItem) -> Unit): ConversationsListRenderingBuilder {
            this.listItemClickListener = onListItemClickLambda
            return this
        }

        fun withRetryItemClickListener(onRetryItemClickLambda: (ConversationEntry.LoadMore) -> Unit): ConversationsListRenderingBuilder {
            this.retryItemClickListener = onRetryItemClickLambda
            return this
        }

        // Replaces the state with the function's result on the current state, e.g. {
        // it.copy(conversations = list) } keeps the existing loadMoreStatus.
        fun updateState(stateUpdate: (ConversationsListState) -> ConversationsListState): ConversationsListRenderingBuilder {
            this.conversationsListState = stateUpdate(conversationsListState)
            return this
        }
    }
}
