package app.chat.holders

import listeners.ChatStateListener

/** Counts down the time a waiting chat waits for an operator, a tick a second. */
class WaitingTimer(millisInFuture: Long, listener: ChatStateListener) : InputViewHolder(millisInFuture, 1000L) {
    init {
        setCallback(listener)
    }
}
