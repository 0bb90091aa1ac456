package app.analytics

// conversations (#4)
/** Events of the call screens logged for analytics. */
enum class AnalyticsEvent {
    AudioOutgoingUIShown,
    AudioOutgoingUICleared
}
