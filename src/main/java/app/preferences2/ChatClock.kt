package app.preferences2

/** The time the chat code stamps rows and messages with. */
object ChatClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
