package app.futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.Deferred

internal class FutureCompletionCallback<V>(
    private val completer: CallbackToFutureAdapter.Completer<V?>,
    private val deferred: Deferred<V>
) : CompletionHandler {
    /**
     * Completes the future with either the
     * [completed value][Deferred.getCompleted] of [deferred] if it is completed
     * normally, or by cancelling / failing the future if the deferred was cancelled or threw respectively.
     */
    override fun invoke(cause: Throwable?) {
        // A non-null cause means the deferred did not complete normally. Cancellation maps to a
        // cancelled future, and any other throwable fails the future.
        if (cause != null) {
            completer.let { c ->
                if (cause is CancellationException) {
                    c.setCancelled()
                } else {
                    c.setException(cause)
                }
            }
        } else {
            // The cause is null here, so the deferred completed normally and getCompleted returns
            // its value without throwing.
            completer.set(deferred.getCompleted())
        }
    }
}
