package conversation.usecase

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import conversation.repository.ConversationsRepository

class SendMessagesUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    /**
     * Suspends until the repository finishes. The list is forwarded unchanged.
     */
    suspend fun sendMessages(messages: List<Message>) = conversationsRepository.sendMessages(messages)
}
