package conversation.usecase

import conversation.repository.ConversationsRepository

class ChatUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    /**
     * Looks up a chat by id through the repository, with no extra handling.
     */
    fun getChat(chatId: String) = conversationsRepository.getChat(chatId)
}
