package conversation.usecase

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import app.domain.MessagesRepositoryContract as ConversationsRepository

class SendMessagesUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    /**
     * Suspends until the repository finishes. The list is forwarded unchanged.
     * The batch is one chat's: its ids are taken from the first message.
     */
    suspend fun sendMessages(messages: List<Message>) = messages.first().let {
        conversationsRepository.sendMessages(it.acknowledgementKey, it.chatId, it.conversationId!!, messages, null)
    }
}
