/*
 * Defines the fixed set of session failures sent to the server. Each subclass fixes its snake_case
 * event name, so callers supply only the message. Only OpenConversationException passes a stack
 * trace; the others leave it null by default.
 */
package app.events

/** What went wrong in a visitor's session, reported to the server for diagnosis. */
sealed class SessionEvent(val name: String, val message: String?, val stackTrace: String? = null) {
    class ConversationAlreadyCreated(message: String?) : SessionEvent("conversation_already_created", message)
    class OpenConversationMissingData(message: String?) : SessionEvent("open_conversation_missing_data", message)
    class OpenConversationEmptyResponse(message: String?) : SessionEvent("open_conversation_empty_response", message)
    class OpenConversationMissingChatId(message: String?) : SessionEvent("open_conversation_missing_chat_id", message)
    class OpenConversationException(message: String?, stackTrace: String?) :
        SessionEvent("open_conversation_exception", message, stackTrace)
    class JoinConversationFailed(message: String?) : SessionEvent("join_conversation_failed", message)
}
