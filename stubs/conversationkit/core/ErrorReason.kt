// Stand-in for the conversation kit's failure reasons (outside SDK), written from its callers.
package core

/**
 * Why a kit action failed.
 */
sealed class ErrorReason {
    /** No reason was given by the step that ended the flow. */
    data object Default : ErrorReason()

    /** The kit cannot tell what went wrong, for example after a shutdown. */
    data object Unknown : ErrorReason()
}
