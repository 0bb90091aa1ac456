package event

import conversation.field.ConversationFieldException

/**
 * An event the messaging screens dispatch to the host's listeners.
 */
internal sealed class Event {
    /**
     * The conversation fields that failed validation and were not sent.
     */
    data class FieldList(val errors: List<ConversationFieldException>) : Event()
}
