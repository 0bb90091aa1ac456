package logging

import android.util.Log

/**
 * The messaging code's log, written to logcat under the caller's tag.
 */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
