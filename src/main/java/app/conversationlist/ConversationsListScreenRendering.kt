/*
 * Holds the conversations list screen's click and paging callbacks and its
 * ConversationsListScreenState as one immutable snapshot, made by a nested builder whose fields
 * have private setters and change only through its chained set and update methods. toBuilder
 * copies every callback and the state back into a fresh builder, so a caller can replace one
 * handler or adjust the state and build a new rendering while everything else carries over. Unset
 * callbacks are no-op lambdas and the unset state is an all-default ConversationsListScreenState.
 */
package app.conversationlist

import model.ConversationEntry

internal class ConversationsListScreenRendering(
    builder: ConversationsListScreenRenderingBuilder
) {

    /**
     * The no-argument form yields a rendering whose callbacks all do nothing and whose state holds
     * only default values.
     */
    constructor() : this(ConversationsListScreenRenderingBuilder())

    /**
     * Each property is read from the builder once, at construction, so later changes to that
     * builder do not reach this rendering.
     */
    val onBackButtonClicked = builder.onBackButtonClicked
    val onCreateConversationClicked = builder.onCreateConversationClicked
    val onListItemClicked = builder.onListItemClicked
    val onRetryClicked = builder.onRetryClicked
    val onPermissionClicked = builder.onPermissionClicked
    val onStartPaging = builder.onStartPaging
    val onDismissCreateConversationError = builder.onDismissCreateConversationError
    val state: ConversationsListScreenState = builder.state

    fun toBuilder() = ConversationsListScreenRenderingBuilder(this)

    internal class ConversationsListScreenRenderingBuilder() {

        var onBackButtonClicked: () -> Unit = {}
            private set
        var onCreateConversationClicked: () -> Unit = {}
            private set
        var onListItemClicked: (ConversationEntry.ConversationItem) -> Unit = {}
            private set
        var onRetryClicked: () -> Unit = {}
            private set
        var onPermissionClicked: (ConversationEntry.LoadMore) -> Unit = {}
            private set
        var onStartPaging: () -> Unit = {}
            private set
        var onDismissCreateConversationError: () -> Unit = {}
            private set
        var state: ConversationsListScreenState = ConversationsListScreenState()
            private set

        // Used by toBuilder. It copies all seven callbacks and the state, so a callback field
        // added to the class must also be copied here, or toBuilder will quietly reset it to its
        // no-op default.
        constructor(
            rendering: ConversationsListScreenRendering
        ) : this() {
            onBackButtonClicked = rendering.onBackButtonClicked
            onCreateConversationClicked = rendering.onCreateConversationClicked
            onListItemClicked = rendering.onListItemClicked
            onPermissionClicked = rendering.onPermissionClicked
            onStartPaging = rendering.onStartPaging
            onDismissCreateConversationError = rendering.onDismissCreateConversationError
            onRetryClicked = rendering.onRetryClicked
            state = rendering.state
        }

        fun setOnBackButtonClicked(onBackButtonClicked: () -> Unit): ConversationsListScreenRenderingBuilder {
            this.onBackButtonClicked = onBackButtonClicked
            return this
        }

        fun setOnCreateConversationClicked(onClickLambda: () -> Unit): ConversationsListScreenRenderingBuilder {
            onCreateConversationClicked = onClickLambda
            return this
        }

        fun setOnDismissCreateConversationError(onDismissCreateConversationError: () -> Unit): ConversationsListScreenRenderingBuilder {
            this.onDismissCreateConversationError = onDismissCreateConversationError
            return this
        }

        fun setOnListItemClicked(onListItemClickLambda: (ConversationEntry.ConversationItem) -> Unit): ConversationsListScreenRenderingBuilder {
            onListItemClicked = onListItemClickLambda
            return this
        }

        fun setOnRetryClicked(onClickLambda: () -> Unit): ConversationsListScreenRenderingBuilder {
            onRetryClicked = onClickLambda
            return this
        }

        fun setOnPermissionClicked(onClickLambda: (ConversationEntry.LoadMore) -> Unit): ConversationsListScreenRenderingBuilder {
            onPermissionClicked = onClickLambda
            return this
        }

        fun setOnStartPaging(onStartPagingLambda: () -> Unit): ConversationsListScreenRenderingBuilder {
            onStartPaging = onStartPagingLambda
            return this
        }

        // Takes a transform of the current state rather than a replacement value, so a caller can
        // change only some fields; for example, updateState { it.copy(title = "Inbox") } keeps
        // every other field as it was.
        fun updateState(stateUpdate: (ConversationsListScreenState) -> ConversationsListScreenState): ConversationsListScreenRenderingBuilder {
            this.state = stateUpdate(state)
            return this
        }

        // Each call makes a new rendering from the builder's current values, so one builder can
        // produce several renderings.
        fun build() = ConversationsListScreenRendering(this)
    }
}
