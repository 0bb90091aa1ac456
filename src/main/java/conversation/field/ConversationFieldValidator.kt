/*
 * Checks caller-supplied field values against field definitions fetched from the repository and
 * collects one exception per problem. validate fetches the definitions on every call and returns
 * the fetch error alone if retrieval fails. Otherwise it runs validateField for each supplied
 * entry, which appends a FieldValidationFailed for a rejected value or an unknown id. An empty
 * input map yields an empty error list.
 */
package conversation.field

import conversation.field.ConversationFieldException.FieldValidationFailed
import logging.Logger
import model.FieldValidator

internal class ConversationFieldValidator(
    private val rules: ValidationRules,
    private val conversationFieldRepository: ConversationFieldRepository
) {
    suspend fun validate(fieldsToValidate: Map<String, Any>): List<ConversationFieldException> {
        val result = conversationFieldRepository.fetchFields()

        when (result) {
            is Result.Error -> {
                // A retrieval failure is returned as the only error, so none of the supplied
                // fields is checked.
                return listOf(result.error)
            }
            is Result.Success -> {
                val fields = result.data as List<FieldValidator>
                val errors = mutableListOf<ConversationFieldException>()
                fieldsToValidate.forEach { (fieldId, value) ->
                    validateField(fieldId, value, fields, errors)
                }
                return errors
            }
        }
    }

    private fun validateField(
        fieldId: String,
        value: Any,
        fields: List<FieldValidator>,
        errors: MutableList<ConversationFieldException>
    ) {
        // Only the first definition with a matching id is used.
        val field = fields.find {
            it.id == fieldId
        }

        if (field != null) {
            // A null message means the value passes the rules.
            val errorMessage = field.validate(value, rules)
            if (errorMessage != null) {
                val fieldValidationFailed = FieldValidationFailed(fieldId, errorMessage)
                errors.add(fieldValidationFailed)
                Logger.d(
                    tag,
                    errorMessage
                )
            }
        } else {
            // Ids with no matching definition also fail, so withoutFailures drops them as well.
            val errorMessage =
                "Conversation Field: $fieldId can not be validated. Please ensure that the provided ID is correct and the field is customer editable"

            val fieldValidationFailed = FieldValidationFailed(
                fieldId,
                errorMessage
            )
            errors.add(fieldValidationFailed)
            Logger.d(
                tag,
                errorMessage
            )
        }
    }

    internal companion object {
        private const val tag = "ConversationFieldValidator"
    }
}
