package debug

/** What went wrong, kept in the log for debugging. */
sealed class DebugInfo(val message: String) {
    class MissingParameters(message: String) : DebugInfo(message)
    class MissingZldtParameters(message: String) : DebugInfo(message)
    class NullValue(message: String) : DebugInfo(message)
    class NullValueWithCause(message: String, val cause: String?) : DebugInfo("$message\n$cause")
    /** What happened, as named values. */
    class Details(val details: Map<String, Any?>) : DebugInfo(details.toString())
}
