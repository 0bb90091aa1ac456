/*
 * Two error kinds: field definitions could not be retrieved, or a field, identified by id, failed
 * validation.
 */
package conversation.field

internal sealed class ConversationFieldException : Throwable() {
    internal data class FieldRetrievalFailed(override val message: String) : ConversationFieldException()
    internal data class FieldValidationFailed(val id: String, override val message: String) : ConversationFieldException()
}
