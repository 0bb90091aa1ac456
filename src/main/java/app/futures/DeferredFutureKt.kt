package app.futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred

/**
 * Returns a [ListenableFuture] representing associated [Deferred].
 *
 * The future completes when the original deferred value completes,
 * either normally (with its value), or exceptionally (with its exception).
 *
 * Note, for Deferred param of [CompletableDeferred]
 * [CompletableDeferred.complete]/[CompletableDeferred.completeExceptionally]/[CompletableDeferred.cancel]
 * can also set the result for the ListenableFuture provide by this method.
 */
fun <V> Deferred<V>.asListenableFuture(
    debugTag: Any? = "Deferred.asListenableFuture"
): ListenableFuture<V?> = CallbackToFutureAdapter.getFuture { completer ->
    invokeOnCompletion(FutureCompletionCallback(completer, this))
    // Returned as the future's debug tag
    debugTag
}
