package conversation.usecase

import conversation.repository.ConversationsRepository

class LoadDraftMessageIntoConversationFromFormsUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Adds the chat by id through the repository, and nothing else.
     */
    suspend fun addChat(chid: String) = conversationsRepository.addChat(chid)
}
