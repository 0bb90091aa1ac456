// Stand-in for the SDK UI kit's load-more row (outside SDK), written from its callers.
package zendesk.ui.android.common.loadmore

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import loadmore.LoadMoreState

/**
 * A row that shows a spinner while more items load, and a text that retries when tapped after a
 * failed load.
 */
class LoadMoreView(context: Context) : LinearLayout(context) {
    private val progress = ProgressBar(context)
    private val text = TextView(context)
    private var rendering = LoadMoreRendering()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(progress)
        addView(text)
        text.setOnClickListener {
            if (rendering.state.loadMoreState == LoadMoreState.LoadMoreIndicatorState.FAILED) rendering.onRetry()
        }
        a { it }
    }

    /** Renders what the update makes of the current rendering. */
    fun a(renderingUpdate: (LoadMoreRendering) -> LoadMoreRendering) {
        rendering = renderingUpdate(rendering)
        val state = rendering.state
        text.text = state.text
        state.textColor?.let { text.setTextColor(it) }
        state.loadMoreIndicatorColor?.let { progress.indeterminateTintList = android.content.res.ColorStateList.valueOf(it) }
        progress.visibility = if (state.loadMoreState == LoadMoreState.LoadMoreIndicatorState.LOADING) VISIBLE else GONE
        text.visibility = if (state.loadMoreState == LoadMoreState.LoadMoreIndicatorState.FAILED) VISIBLE else GONE
    }
}

/**
 * The row's state and its retry action.
 */
class LoadMoreRendering(
    val state: LoadMoreState = LoadMoreState(),
    val onRetry: () -> Unit = {},
) {
    fun toBuilder() = Builder(state, onRetry)

    class Builder(private var state: LoadMoreState, private var onRetry: () -> Unit) {
        fun withRetryAction(onRetry: () -> Unit): Builder {
            this.onRetry = onRetry
            return this
        }

        fun updateState(stateUpdate: (LoadMoreState) -> LoadMoreState): Builder {
            state = stateUpdate(state)
            return this
        }

        fun build() = LoadMoreRendering(state, onRetry)
    }
}
