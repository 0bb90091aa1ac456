/*
 * Passes the deletion of a chat's messages of one type straight to the MessageRepository and
 * returns its result.
 */
package conversation.usecase

import app.repository.MessageRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class DeleteMessagesUseCase(private val messageRepository: MessageRepository) {
    fun deleteMessages(chatId: String?, type: Message.MessageType): SalesIQResult<Unit> =
        messageRepository.deleteMessages(chatId, type)
}
