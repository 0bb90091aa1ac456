/*
 * Suspends while the repository updates a conversation by id. Status, timer start and end times,
 * and extras default to null when omitted, and all are forwarded unchanged.
 */
package conversation.usecase

import com.zoho.livechat.android.models.SalesIQChat
import app.contract.ChatRepositoryEntry as ConversationsRepository

class UpdateConversationUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    suspend fun updateConversation(conversationId: String, status: Int? = null, timerStartTime: Long? = null, timerEndTime: Long? = null, extras: SalesIQChat.Extras? = null) = conversationsRepository.updateConversation(conversationId,status,timerStartTime,timerEndTime,extras)
}
