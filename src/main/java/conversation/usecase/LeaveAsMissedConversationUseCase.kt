/*
 * Suspends while the repository leaves a message, forwarding each argument in order; only
 * departmentId is non-null, and type defaults to Chat.
 */
package conversation.usecase

import app.media.MediaType as ConversationType
import app.contract.ChatRepositoryEntry as ConversationsRepository

class LeaveAsMissedConversationUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    suspend fun startChat(chatId: String?, acknowledgementKey: String?, departmentId: String, question: String?, source: String?, type: ConversationType = ConversationType.Chat) =
        conversationsRepository.leaveMessage(chatId, acknowledgementKey, departmentId, question, source, type)
}
