/*
 * Turns directory move-in events into a Flow that signals when one file is moved into place. Each
 * FileWatcher observes a directory for MOVED_TO and hands each event's file name to its listeners.
 * The companion keeps one watcher per canonical directory path under a lock; it starts a watcher
 * for its first listener and stops and drops it when the last listener is removed.
 */
package file.observer

import android.os.FileObserver
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FileWatcher(private val path: String) : FileObserver(path, FileObserver.MOVED_TO) {
    /**
     * Copy-on-write lets onEvent iterate on the observer's thread while listeners are added or
     * removed under the lock.
     */
    private val listeners = CopyOnWriteArrayList<(String?) -> Unit>()

    override fun onEvent(event: Int, file: String?) {
        listeners.forEach{ it.invoke(file) }
    }

    companion object {
        private val watchers = LinkedHashMap<String, FileWatcher>()
        private val lock = Any()

        // Emits once on start, then whenever the file is moved into its parent directory.
        fun watchFile(file: File): Flow<Unit> = callbackFlow {
            // Throws if the file has no parent directory. Registering before the initial send
            // means a move right after that emission is still delivered.
            val observerHandle = registerObserver(file.parentFile!!) { fileName ->
                if(fileName == file.name)
                    // Blocks the watcher's event thread while the flow's buffer is full.
                    trySendBlocking(Unit)
            }
            send(Unit)
            awaitClose {
                observerHandle.dispose()
            }
        }

        private fun removeObserver(path: String, observer: ((String?) -> Unit)) {
            synchronized(lock) {
                val watcher = watchers[path]
                if (watcher != null) {
                    watcher.listeners.remove(observer)
                    if (watcher.listeners.isEmpty()) {
                        watchers.remove(path)
                        watcher.stopWatching()
                    }
                }
            }
        }
        private fun registerObserver(file: File, onChanged: (String?) -> Unit): DisposableHandle {
            // Canonical paths let different spellings of one directory share a single watcher.
            val key = file.canonicalFile.path
            synchronized(lock) {
                val watcher =
                    watchers.getOrPut(key) { FileWatcher(key) }
                watcher.listeners.add(onChanged)
                if (watcher.listeners.size == 1) {
                    watcher.startWatching()
                }
            }
            return object : DisposableHandle {
                override fun dispose() {
                    removeObserver(key, onChanged)
                }
            }
        }
    }
}
