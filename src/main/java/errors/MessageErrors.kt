package errors

/** The server holds the message already (chat/errors MessageAlreadyDelivered): the chat's messages are synced instead. */
object SyncMessagesError {
    const val code: Int = 6405
}

/** The server has no such conversation (chat/errors NoConversationDetailsFoundForGivenId). */
object ChatMissingError {
    const val code: Int = 6128
}

/** The conversation is gone on the server (chat/errors ConversationDeleted). */
object ChatInactiveError {
    const val code: Int = 6045
}
