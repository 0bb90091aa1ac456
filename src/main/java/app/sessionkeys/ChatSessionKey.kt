/*
 * Each entry carries the text under which its value is stored. Renaming an entry leaves stored
 * data readable, but changing a key string leaves values already stored under the old text unread.
 */
package app.sessionkeys

/** The keys of the chat session's stored values. */
enum class ChatSessionKey(val key: String) {
    OngoingConversationContextAcknowledgementKey("ongoing_conversation_context_acknowledgement_key"),
    OngoingConversationContextRequestedMessages("ongoing_conversation_context_requested_messages"),
    OngoingConversationContextAppStatus("ongoing_conversation_context_app_status"),
    IsOngoingConversationContextAutoReplyOn("is_ongoing_conversation_context_auto_reply_on"),
    IsCampaignSuggestionsSubscribed("is_campaign_suggestions_subscribed"),
    CallsQueuePosition("calls_queue_position"),
    IsLoggerEnabled("is_logger_enabled")
}
