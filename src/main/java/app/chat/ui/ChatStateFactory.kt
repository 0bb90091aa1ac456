package app.chat.ui

/**
 * Callable as ChatStateFactory() and returns a new state on each call.
 */
internal object ChatStateFactory {
    operator fun invoke(): ChatFragment.ChatState {
        return ChatFragment.ChatState()
    }
}
