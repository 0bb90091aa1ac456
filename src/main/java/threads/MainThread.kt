package threads

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs work on the main thread and waits for it. */
object MainThread {
    suspend fun execute(block: suspend () -> Unit) = withContext(Dispatchers.Main) { block() }
}
