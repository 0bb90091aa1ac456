// Stand-in for the conversation kit's visit types (outside SDK), written from its callers.
package model

/**
 * Whether the user opens the host app for the first time or comes back.
 */
enum class VisitType {
    NEW_VISIT,
    REPEATED_VISIT,
}
