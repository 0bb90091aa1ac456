package app.preferences

/**
 * The keys of the component's preferences, each stored under its [key]. The code names this one
 * type also `app.analytics.AnalyticsEvent`, `preferencekeys.AnalyticsEvent` and `ChatSessionKey`.
 */
enum class PreferenceKey(val key: String) {
    AudioOutgoingUIShown("audio_outgoing_ui_shown"),
    AudioOutgoingUICleared("audio_outgoing_ui_cleared"),
    OngoingConversationContextAcknowledgementKey("ongoing_conversation_context_acknowledgement_key"),
    OngoingConversationContextAppStatus("ongoing_conversation_context_app_status"),
    OngoingConversationContextRequestedMessages("ongoing_conversation_context_requested_messages"),
    IsOngoingConversationContextAutoReplyOn("is_ongoing_conversation_context_auto_reply_on"),
    IsCampaignSuggestionsSubscribed("is_campaign_suggestions_subscribed"),
    CallsQueuePosition("calls_queue_position"),
    IsLoggerEnabled("is_logger_enabled");

    companion object {
        @JvmStatic
        fun from(key: String?): PreferenceKey? = entries.firstOrNull { it.key == key }
    }
}
