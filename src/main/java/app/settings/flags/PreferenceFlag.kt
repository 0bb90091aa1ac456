package app.settings.flags

/** Switches of the chat's behaviour kept in the chat preferences. */
enum class PreferenceFlag(val key: String) {
    ShowFeedbackAfterSkip("show_feedback_after_skip"),
    FeedbackValidityDuration("feedback_validity_duration")
}
