package app.time

import app.preferences2.ChatClock

/** The time as the server counts it (epoch milliseconds). */
object TimeUtils {
    fun getServerTime(): Long = ChatClock.now()

    /** The device's time now (epoch milliseconds), as the chat clock gives it. */
    fun getCurrentTime(): Long = ChatClock.now()
}

fun getCurrentTime(): Long = ChatClock.now()
