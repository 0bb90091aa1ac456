package response

/**
 * The error an [OperationResult] carries back to the host app: a code and a message.
 */
sealed class ResourceError(open val code: Int, open val message: String?) {
    object UNKNOWN : ResourceError(-1, "Unknown error")

    class Generic(override val code: Int, override val message: String?) : ResourceError(code, message)

    // chat screen D
    /** The chat's form is not a conversation form, so the request is answered without one. */
    object NonConversationForm : ResourceError(-3, "The chat form is not a conversation form")
}
