package app.time

import app.preferences2.ChatClock

/** The time as the server counts it (epoch milliseconds). */
object TimeUtils {
    fun getServerTime(): Long = ChatClock.now()
}

fun getCurrentTime(): Long = ChatClock.now()
