/*
 * Suspends while the repository stores the given text as the draft for chat chid.
 */
package conversation.usecase

import app.contract.ChatRepositoryEntry as ConversationsRepository

class SaveDraftMessageUseCase(private val conversationsRepository: ConversationsRepository) {
    suspend fun updateDraft(chid: String, value: String) = conversationsRepository.saveDraft(chid,value)
}
