package conversation.usecase

import conversation.model.ConversationType
import conversation.repository.ConversationsRepository

class LeaveAsMissedConversationUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    /**
     * Type defaults to Chat. The nullable ids and visitor details are passed through unchecked.
     */
    suspend fun startChat(id: String?, msid: String?, departmentId: String, visitorName: String?, visitorEmail: String?, type: ConversationType = ConversationType.Chat) =
        conversationsRepository.startChat(id, msid, departmentId, visitorName, visitorEmail, type)
}
