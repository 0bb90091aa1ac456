/*
 * Passes a chat id and time value to the repository's update of that chat's latest conversation
 * time.
 */
package conversation.usecase

import app.contract.ChatRepositoryEntry as ConversationsRepository

class ChatLastSeenUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    fun getChatLastSeen(chatId: String, value: Long) = conversationsRepository.updateLatestConversationTime(chatId,value)
}
