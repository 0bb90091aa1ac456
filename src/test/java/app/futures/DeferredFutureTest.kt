/*
 * Checks asListenableFuture against each way a CompletableDeferred can end: with a value, with an
 * exception and by cancellation. Each future is made before its deferred completes, so the outcome
 * must reach a future that already exists.
 */
package app.futures

import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class DeferredFutureTest {
    @Test
    fun futureCompletesAsTheDeferredDoes() {
        val ok = CompletableDeferred<String>()
        val okFuture = ok.asListenableFuture()
        ok.complete("done")
        assertEquals("done", okFuture.get(1, TimeUnit.SECONDS))

        val failed = CompletableDeferred<String>()
        val failedFuture = failed.asListenableFuture()
        failed.completeExceptionally(IOException("lost"))
        val e = runCatching { failedFuture.get(1, TimeUnit.SECONDS) }.exceptionOrNull()
        // The deferred's IOException reaches the caller wrapped in ExecutionException, as
        // Future.get reports failed work.
        assertTrue(e is ExecutionException && e.cause is IOException)

        val cancelled = CompletableDeferred<String>()
        val cancelledFuture = cancelled.asListenableFuture()
        cancelled.cancel()
        // Cancelling the deferred marks the future as cancelled rather than failed.
        assertTrue(cancelledFuture.isCancelled)
    }
}
