/*
 * Suspends while the repository joins the conversation given by chid and cuid, and returns its
 * result.
 */
package conversation.usecase

import app.contract.ChatRepositoryEntry as ConversationsRepository

class JoinConversationUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    suspend fun loadConversation(chid: String, cuid: String) = conversationsRepository.joinConversation(chid, cuid)
}
