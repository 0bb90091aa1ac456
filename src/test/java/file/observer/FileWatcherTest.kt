/*
 * Checks that FileWatcher.watchFile emits once when collection starts, then once for a MOVED_TO
 * event naming the watched file, and not for another file in the same directory. It also checks
 * that cancelling the collector leaves the shared static watchers map, keyed by canonical
 * directory path, empty. The test calls onEvent directly with system event codes instead of
 * waiting for real file-system events.
 */
package file.observer

import android.os.FileObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class FileWatcherTest {
    @Suppress("UNCHECKED_CAST")
    private val watchers = FileWatcher::class.java.getDeclaredField("watchers")
        .apply { isAccessible = true }.get(null) as Map<String, FileWatcher>

    @Test
    fun fileMovedIntoPlaceIsObserved() = runBlocking {
        val dir = Files.createTempDirectory("watch").toFile()
        val target = dir.resolve("state.json")
        // An unlimited channel lets the collector send without ever suspending.
        val seen = Channel<Unit>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { FileWatcher.watchFile(target).collect { seen.send(it) } }
        // Waiting for the start emission first means the watcher is registered; getValue below
        // throws if the directory has no entry.
        withTimeout(60_000) { seen.receive() } // the first emission on start
        // the system's MOVED_TO events, as the observer receives them
        val watcher = watchers.getValue(dir.canonicalPath)
        watcher.onEvent(FileObserver.MOVED_TO, "other.json")
        watcher.onEvent(FileObserver.MOVED_TO, "state.json")
        withTimeout(60_000) { seen.receive() }
        // A failed tryReceive shows that the event for other.json produced no emission.
        assertTrue(seen.tryReceive().isFailure)
        job.cancel()
        // Joining waits for cancellation to finish, so the watcher's removal is done before the
        // map is checked.
        job.join()
        assertEquals(emptyMap<String, FileWatcher>(), watchers)
        dir.deleteRecursively()
        Unit
    }
}
