package app.errors

/** Error codes the component gives its own results, beside the server's codes in chat/errors. */
enum class ErrorCode(val code: Int) {
    ConversationAlreadyCreated(-2)
}
