package response

/**
 * The error an [OperationResult] carries back to the host app: a code and a message.
 */
sealed class ResourceError(open val code: Int, open val message: String?) {
    object UNKNOWN : ResourceError(-1, "Unknown error")

    /** No stored chat has the id asked for. */
    object CHAT_NOT_FOUND : ResourceError(-3, "Chat not found")

    /** No visitor-tracking bot answers the trigger asked for. */
    object BOT_NOT_FOUND : ResourceError(-4, "Bot not found")

    class Generic(override val code: Int, override val message: String?) : ResourceError(code, message)

    /** The server refused the request with [code]. */
    class ServerError(override val code: Int, override val message: String?) : ResourceError(code, message)

    /** The chat failed without telling the visitor. */
    object ChatSilentFail : ResourceError(-2, "Chat failed silently")
    /** The chat's form is not a conversation form, so the request is answered without one. */
    object NonConversationForm : ResourceError(-3, "The chat form is not a conversation form")
}
