package conversation.usecase

import com.zoho.livechat.android.models.SalesIQChat
import conversation.repository.ConversationsRepository

class UpdateConversationUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    /**
     * Only cuid is required. Count, time range and search params default to null and are forwarded
     * as given.
     */
    suspend fun updateConversation(cuid: String, count: Int? = null, fromTime: Long? = null, toTime: Long? = null, searchParams: SalesIQChat.Extras? = null) = conversationsRepository.updateConversation(cuid,count,fromTime,toTime,searchParams)
}
