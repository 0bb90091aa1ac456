package app.call

/** Where the visitor's call stands. */
enum class CallStatus {
    QUEUED,
    RINGING
}
