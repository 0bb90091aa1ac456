package app.color

import java.util.concurrent.ConcurrentHashMap

/**
 * Where each audio clip is in its playback, by the clip's key, and the one listener (the row
 * showing the clip) told as it moves. The player writes the position; the rows read it when bound.
 */
object PlaybackProgressRegistry {

    fun interface ProgressListener {
        /** The clip is at [progress] milliseconds (-1: back at its start); [end]: it no longer plays. */
        fun onProgress(progress: Int, end: Boolean)
    }

    private val progresses = ConcurrentHashMap<String, Int>()
    private val listeners = ConcurrentHashMap<String, ProgressListener>()

    /** The clip's stored position in milliseconds; -1 when none is stored. */
    @JvmStatic
    fun getProgress(key: String): Int = progresses[key] ?: -1

    /** Stores the clip's position; -1 (or less) forgets it. */
    @JvmStatic
    fun setProgress(key: String, progress: Int) {
        if (progress < 0) progresses.remove(key) else progresses[key] = progress
    }

    /** The listener of the clip; a later one replaces it. */
    @JvmStatic
    fun setListener(key: String, listener: ProgressListener) {
        listeners[key] = listener
    }

    @JvmStatic
    fun getListener(key: String): ProgressListener? = listeners[key]

    /** Forgets every listener: the rows they update are gone with their screen. */
    @JvmStatic
    fun clearListeners() = listeners.clear()
}
