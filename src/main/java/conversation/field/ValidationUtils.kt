/*
 * Copies the supplied fields and drops each id named by a FieldValidationFailed; other failure
 * types remove nothing, so {a, b} with b failing gives {a}.
 */
package conversation.field

import conversation.field.ConversationFieldException.FieldValidationFailed

internal fun List<ConversationFieldException>.withoutFailures(fieldsToValidate: Map<String, Any>): Map<String, Any> {
    val validFields = fieldsToValidate.toMutableMap()
    this.forEach { failure ->
        if (failure is FieldValidationFailed) {
            validFields.remove(failure.id)
        }
    }
    return validFields
}
