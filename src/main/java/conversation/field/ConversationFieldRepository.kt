package conversation.field

import conversation.field.ConversationFieldException.FieldRetrievalFailed
import model.FieldValidator

/**
 * Fetches the customer editable fields from the server; a failed fetch is returned as an error.
 */
internal class ConversationFieldRepository(
    private val conversationFieldApi: ConversationFieldApi
) {
    suspend fun fetchFields(): Result = try {
        val fields = conversationFieldApi.fetchCustomFields().map { dto ->
            FieldValidator(
                id = dto.id,
                type = dto.type,
                regex = dto.regexpForValidation,
                options = dto.customFieldOptions.orEmpty().map { it.value }
            )
        }
        Result.Success(fields)
    } catch (e: Exception) {
        Result.Error(FieldRetrievalFailed("Conversation Fields could not be retrieved: ${e.message}"))
    }
}
