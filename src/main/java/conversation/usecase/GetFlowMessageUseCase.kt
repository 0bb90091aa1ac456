package conversation.usecase

import app.result.Result
import conversation.repository.ConversationsRepository

class GetFlowMessageUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * This is the only wait type. getWaitingMessage forwards it unchanged.
     */
    enum class WaitType {
        WaitingMessage
    }
    fun getWaitingMessage(chatId: String, type: WaitType): Result<*> {
        return conversationsRepository.getWaitingMessage(chatId,type)
    }
}
