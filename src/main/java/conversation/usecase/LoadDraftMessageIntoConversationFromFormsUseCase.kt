/*
 * Suspends while the repository saves the form draft for the chat given by chid.
 */
package conversation.usecase

import app.contract.ChatRepositoryEntry as ConversationsRepository

class LoadDraftMessageIntoConversationFromFormsUseCase(private val conversationsRepository: ConversationsRepository) {
    suspend fun addChat(chid: String) = conversationsRepository.saveDraftForForm(chid)
}
