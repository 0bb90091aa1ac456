package app.errors

/**
 * The server's error codes that the chat screen answers itself, by the error each stands for in
 * chat.errors.
 */
enum class ChatErrorCode(val code: Int) {
    /** No operator of the department is online (chat.errors.OperatorNotPresentInTheDepartment). */
    NO_ONLINE_USER_IN_DEPARTMENT(6016),

    /** The operation, a transfer here, is not open to the chat's operator (ChatOperationNotAvailableForThisOperator). */
    CHAT_TRANSFER_ALREADY_IN_PROGRESS(6119),

    /** No conversation has the given id (chat.errors.NoConversationDetailsFoundForGivenId). */
    INVALID_CONVERSATION_ID(6128)
}
