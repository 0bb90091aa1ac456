/*
 * Looks up the stored value for an input card field type through the repository and returns it
 * unchanged.
 */
package conversation.usecase

import com.zoho.livechat.android.modules.common.domain.entities.Form
import app.contract.ChatRepositoryEntry as ConversationsRepository

class InputCardUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    fun getInputCard(fieldType: Form.Message.Meta.InputCard.FieldType) = conversationsRepository.getInputFieldValue(fieldType)
}
