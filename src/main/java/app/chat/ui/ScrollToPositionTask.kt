/*
 * Brings a RecyclerView item into view through a chain of steps, each deferred with post. A target
 * that is already visible is smooth-scrolled to directly. A hidden target is nudged and checked
 * again. It is then either eased back and smooth-scrolled to, or jumped to with scrollToPosition
 * and animated in with an offset-and-return pair. Every path ends by registering a scroll listener
 * that calls onComplete once the target lies within the visible range. isBottom sets the sign of
 * each offset, and maxStep adds one extra offset before the animation; all state moves between the
 * static helpers as arguments.
 */
package app.chat.ui

import livechat.ui.view.StringUtils
import style.AppStyle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Ref

/**
 * Scrolls [recyclerView] until [position] is visible, then calls [onComplete].
 */
class ScrollToPositionTask(
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val isBottom: Boolean,
    private val onComplete: (() -> Unit)?,
    private val maxStep: Int?
) {
    /**
     * Picks the path from the visible range at call time: a direct smooth scroll, or a
     * quarter-screen nudge followed by posted checks.
     */
    fun execute() {
        // A null layoutManager also fails the safe cast and throws.
        val linearLayoutManager =
            recyclerView.layoutManager as? LinearLayoutManager
                ?: throw IllegalStateException("Need to be used with a LinearLayoutManager or subclass of it")
        // Base offset for every step; a screen height of 1920 pixels gives 960.
        val scrollLen = StringUtils.toIntOrZero(AppStyle.getScreenHeight() * 0.5)
        // Kept in Ref holders because the posted scrollTowardPosition overwrites them with fresh
        // values.
        val first = Ref.IntRef()
        first.element = linearLayoutManager.findFirstVisibleItemPosition()
        val last = Ref.IntRef()
        last.element = linearLayoutManager.findLastVisibleItemPosition()
        // With no items both are RecyclerView.NO_POSITION (-1), so any non-negative position takes
        // the else branch.
        if (first.element <= position && position <= last.element) {
            // Smooth scroll
            recyclerView.smoothScrollToPosition(position)
            addOnPositionVisibleListener(recyclerView, linearLayoutManager, position, onComplete)
        } else {
            // Target not visible: scroll by half the distance first, then continue on the next frame
            val deltaY = if (isBottom) -scrollLen else scrollLen
            // Half of scrollLen: with 960 and isBottom true this is scrollBy(0, -480), toward the
            // start of the list.
            recyclerView.scrollBy(0, deltaY / 2)
            // post runs the re-check later on the UI thread, after this scroll call has returned.
            recyclerView.post {
                scrollTowardPosition(
                    first,
                    linearLayoutManager,
                    last,
                    position,
                    recyclerView,
                    isBottom,
                    scrollLen,
                    onComplete,
                    maxStep
                )
            }
        }
    }

    companion object {
        /**
         * The only place onComplete is called, and every path ends here.
         */
        private fun addOnPositionVisibleListener(
            recyclerView: RecyclerView,
            linearLayoutManager: LinearLayoutManager,
            position: Int,
            onComplete: (() -> Unit)?
        ) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val first = linearLayoutManager.findFirstVisibleItemPosition()
                    val last = linearLayoutManager.findLastVisibleItemPosition()
                    if (first <= position && position <= last) {
                        // Removing the listener before invoking keeps onComplete to one call per
                        // listener.
                        recyclerView.removeOnScrollListener(this)
                        onComplete?.invoke()
                    }
                }
            })
        }

        private fun scrollTowardPosition(
            first: Ref.IntRef,
            linearLayoutManager: LinearLayoutManager,
            last: Ref.IntRef,
            position: Int,
            recyclerView: RecyclerView,
            isBottom: Boolean,
            scrollLen: Int,
            onComplete: (() -> Unit)?,
            maxStep: Int?
        ) {
            // Replaces the values from execute with the range after the nudge.
            first.element = linearLayoutManager.findFirstVisibleItemPosition()
            last.element = linearLayoutManager.findLastVisibleItemPosition()

            if (first.element <= position && position <= last.element) {
                // The sign is the opposite of execute's nudge, so this half step takes the list
                // back: with 960 and isBottom true, the earlier -480 is undone by +480.
                val deltaY = if (!isBottom) -scrollLen else scrollLen
                recyclerView.scrollBy(0, deltaY / 2)
                recyclerView.post {
                    scrollToPositionAndListen(
                        recyclerView,
                        position,
                        linearLayoutManager,
                        onComplete
                    )
                }
            } else {
                // Instant jump with no animation; the posted steps then add an offset and animate
                // back.
                linearLayoutManager.scrollToPosition(position)
                recyclerView.post {
                    scrollByOffsetThenPost(
                        maxStep,
                        recyclerView,
                        isBottom,
                        scrollLen,
                        linearLayoutManager,
                        position,
                        onComplete
                    )
                }
            }
        }

        private fun scrollToPositionAndListen(
            recyclerView: RecyclerView,
            position: Int,
            linearLayoutManager: LinearLayoutManager,
            onComplete: (() -> Unit)?
        ) {
            recyclerView.smoothScrollToPosition(position)
            addOnPositionVisibleListener(recyclerView, linearLayoutManager, position, onComplete)
        }

        private fun scrollByOffsetThenPost(
            maxStep: Int?,
            recyclerView: RecyclerView,
            isBottom: Boolean,
            scrollLen: Int,
            linearLayoutManager: LinearLayoutManager,
            position: Int,
            onComplete: (() -> Unit)?
        ) {
            // With maxStep set, the net result is a maxStep offset. For isBottom true, maxStep 200
            // and scrollLen 960, the moves are -200, then +960, then an animated -960.
            if (maxStep != null) {
                val delta = if (isBottom) -maxStep else maxStep
                recyclerView.scrollBy(0, delta)
                recyclerView.post {
                    scrollStepThenPost(
                        scrollLen,
                        recyclerView,
                        isBottom,
                        linearLayoutManager,
                        position,
                        onComplete
                    )
                }
            } else {
                // Without maxStep, the instant move by scrollLen is undone by the animated one, so
                // the net offset is zero.
                scrollByDirection(recyclerView, isBottom, scrollLen)
                recyclerView.post {
                    smoothScrollAndListenAgain(
                        scrollLen,
                        recyclerView,
                        isBottom,
                        linearLayoutManager,
                        position,
                        onComplete
                    )
                }
            }
        }

        private fun scrollStepThenPost(
            scrollLen: Int,
            recyclerView: RecyclerView,
            isBottom: Boolean,
            linearLayoutManager: LinearLayoutManager,
            position: Int,
            onComplete: (() -> Unit)?
        ) {
            scrollByDirection(recyclerView, isBottom, scrollLen)
            recyclerView.post {
                smoothScrollAndListen(
                    scrollLen,
                    recyclerView,
                    isBottom,
                    linearLayoutManager,
                    position,
                    onComplete
                )
            }
        }

        /**
         * Same body as smoothScrollAndListenAgain; each is reached from one branch of
         * scrollByOffsetThenPost.
         */
        private fun smoothScrollAndListen(
            scrollLen: Int,
            recyclerView: RecyclerView,
            isBottom: Boolean,
            linearLayoutManager: LinearLayoutManager,
            position: Int,
            onComplete: (() -> Unit)?
        ) {
            smoothScrollByDirection(recyclerView, isBottom, scrollLen)
            addOnPositionVisibleListener(recyclerView, linearLayoutManager, position, onComplete)
        }

        private fun smoothScrollAndListenAgain(
            scrollLen: Int,
            recyclerView: RecyclerView,
            isBottom: Boolean,
            linearLayoutManager: LinearLayoutManager,
            position: Int,
            onComplete: (() -> Unit)?
        ) {
            smoothScrollByDirection(recyclerView, isBottom, scrollLen)
            addOnPositionVisibleListener(
                recyclerView,
                linearLayoutManager,
                position,
                onComplete
            )
        }

        /**
         * The sign is the opposite of smoothScrollByDirection's, so a pair cancels out: with
         * isBottom true this scrolls +scrollLen and the smooth one scrolls -scrollLen.
         */
        private fun scrollByDirection(
            recyclerView: RecyclerView,
            isBottom: Boolean,
            scrollLen: Int
        ) {
            recyclerView.scrollBy(0, if (!isBottom) -scrollLen else scrollLen)
        }

        private fun smoothScrollByDirection(
            recyclerView: RecyclerView,
            isBottom: Boolean,
            scrollLen: Int
        ) {
            recyclerView.smoothScrollBy(0, if (isBottom) -scrollLen else scrollLen)
        }
    }

}
