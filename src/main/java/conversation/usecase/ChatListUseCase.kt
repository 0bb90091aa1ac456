/*
 * Asks the repository to clear joined conversations and returns its SalesIQResult unchanged;
 * nothing is fetched or filtered here.
 */
package conversation.usecase

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import app.contract.ChatRepositoryEntry as ConversationsRepository

class ChatListUseCase(
    private val conversationsRepository: ConversationsRepository
) {
    fun getChatList(): SalesIQResult<*> {
        return conversationsRepository.clearJoinedConversations()
    }
}
