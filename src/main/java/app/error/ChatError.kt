package app.error

/** A fault in the component's own use, reported as feedback. */
sealed class ChatError(val message: String) {
    class InvalidArgument(message: String) : ChatError(message)
}
