/*
 * Reads a chat's latest conversation time from the repository by chat id and returns it unchanged.
 */
package conversation.usecase

import app.contract.ChatRepositoryEntry as ConversationsRepository

class ChatUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    fun getChat(chatId: String) = conversationsRepository.getLatestConversationTime(chatId)
}
