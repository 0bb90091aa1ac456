package app.triggers

/** Where the last trigger sent for an action type stands. */
enum class TriggerActionStatus {
    Sending,
    Sent,
    Failed
}
