// Stand-in for the conversation kit's action outcome (outside SDK), written from its callers.
package core

/**
 * The outcome of one kit action: a value on success, the reason on failure.
 */
sealed class ActionResult {
    data class Success(val value: Any?) : ActionResult()

    data class Failure(val reason: ErrorReason) : ActionResult()
}
