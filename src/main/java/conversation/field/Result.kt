package conversation.field

/**
 * Conversation field result
 *
 */
internal sealed class Result {

    /**
     * Success result that contains a list of fields
     */
    data class Success(val data: Any?) : Result()

    /**
     * Errors that might happen during retrieval
     */
    data class Error(val error: ConversationFieldException) : Result()
}
