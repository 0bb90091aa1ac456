/*
 * Sends typing start and stop activity events for a conversation, using a 10-second timer job as
 * the typing state. updateTyping starts or restarts the timer, and the timer, a background move or
 * no visible screen ends typing. Events go out on sdkCoroutineScope, while timers and observers
 * run in lifecycleScope.
 */
package app.conversation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import model.ActivityData
import tracking.VisibleScreenTracker
import zendesk.core.android.internal.app.ProcessLifecycleObserver
import zendesk.messaging.android.internal.conversationscreen.ConversationScreenViewModel

internal class ConversationTypingController(
    private val processLifecycleObserver: ProcessLifecycleObserver,
    private val conversationScreenViewModel: ConversationScreenViewModel,
    private val lifecycleScope: CoroutineScope,
    private val visibleScreenTracker: VisibleScreenTracker,
    private val sdkCoroutineScope: CoroutineScope,
) {
    private var typingJob: Job? = null
    /**
     * True only while a timer job is active, so it is false before the first input, after a stop
     * and after the timer has run out.
     */
    private val isTyping: Boolean get() = (typingJob?.isActive ?: false)

    internal fun stopTypingIfActive(conversationId: String) {
        if (!isTyping) {
            return
        }
        sendTypingStop(conversationId)
    }

    /**
     * For example, input at 0s sends start and arms a stop for 10s. Input at 4s cancels that timer
     * without another start and re-arms the stop for 14s.
     */
    internal fun updateTyping(conversationId: String) {
        val job = typingJob
        if (job != null && !job.isCompleted) {
            job.cancel()
        } else {
            sendTypingStart(conversationId)
        }

        // typing stops by itself after 10 seconds without further input
        typingJob = lifecycleScope.launch {
            delay(10000L)
            if (isActive) {
                sendTypingStop(conversationId)
            }
        }
    }

    private fun sendTypingStart(conversationId: String) {
        Logger.e(TAG, "Sending typing start event")
        sdkCoroutineScope.launch {
            conversationScreenViewModel.H(ConversationAction.SendActivityData(ActivityData.TYPING_START, conversationId))
        }
    }

    private fun sendTypingStop(conversationId: String) {
        Logger.e(TAG, "Sending typing stop event")
        sdkCoroutineScope.launch {
            conversationScreenViewModel.H(ConversationAction.SendActivityData(ActivityData.TYPING_STOP, conversationId))
        }
        // Cancelling the timer makes isTyping false, so later stop checks send nothing more. When
        // the timer job itself calls this, it cancels itself after launching the event.
        typingJob?.cancel()
    }

    internal fun startTypingObserver(conversationId: String) {
        lifecycleScope.launch {
            // Each false value while typing sends a stop.
            processLifecycleObserver.b().collect { isAppInForeground ->
                when {
                    // send typing stop when the app is going to background while the user is still typing
                    !isAppInForeground && isTyping -> sendTypingStop(conversationId)
                }
            }
        }
        // This check runs once when the coroutine starts, not on later screen changes.
        lifecycleScope.launch {
            when {
                visibleScreenTracker.currentScreen() == null && isTyping -> sendTypingStop(conversationId)
            }
        }
    }

    companion object {
        private const val TAG = "ConversationTypingEvents"
    }
}
