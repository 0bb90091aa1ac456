package listeners

/**
 * The state of the conversation as the screen shows it: queued, status refreshed, the waiting
 * and reopen timers ticking, a transcript requested.
 */
interface ChatStateListener {
    fun onAddedToQueue()

    fun onChatStatusRefresh()

    fun requestTranscript()

    /** The time left of a countdown, in milliseconds, as the screen shows it. */
    fun setTimerText(time: Long)

    fun onTimerTick(l1: Long)

    fun onTick(secondsLeft: Int)

    fun onFinish()
}
