package conversation.field

import core.ConversationKit
import event.Event.FieldList

/**
 * Validates the given conversation fields, dispatches the failures as a [FieldList] event
 * and passes the remaining valid fields to the [ConversationKit].
 */
internal class ConversationFieldCoordinator(
    private val conversationFieldValidator: ConversationFieldValidator,
    private val conversationKit: ConversationKit,
    private val dispatchEvent: suspend (FieldList) -> Unit
) {
    /**
     * Fields that fail are still reported, but the rest are always sent to the updater, even when
     * every field failed and the map ends up empty.
     */
    suspend fun validateFields(fieldsToValidate: Map<String, Any>) {
        val errors = conversationFieldValidator.validate(fieldsToValidate)

        if (errors.isNotEmpty()) {
            dispatchEvent.invoke(FieldList(errors))
        }

        val fieldsUpdater = conversationKit.fieldsUpdater()
        // Removes only ids named by validation failures. Any other failure leaves every field in
        // place.
        val validFields = errors.withoutFailures(fieldsToValidate)
        fieldsUpdater.update(validFields)
    }
}
