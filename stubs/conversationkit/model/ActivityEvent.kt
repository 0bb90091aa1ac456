// Stand-in for the conversation kit's activity event (outside SDK), written from its callers.
package model

/**
 * An activity, such as typing, seen in a conversation, with the name of whom it is from.
 */
data class ActivityEvent(
    val conversationId: String,
    val activityData: ActivityData,
    val userName: String? = null,
)
