package conversation.usecase

import app.result.Result
import conversation.repository.ConversationsRepository

class ChatListUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    /**
     * Returns the repository result as is, with no mapping here.
     */
    fun getChatList(): Result<*> {
        return conversationsRepository.getChatList()
    }
}
