/*
 * Returns the repository's conversation status message for a chat id unchanged. WaitType has a
 * single value, WaitingMessage, so each call requests that kind.
 */
package conversation.usecase

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import app.contract.ChatRepositoryEntry as ConversationsRepository

class GetFlowMessageUseCase(private val conversationsRepository: ConversationsRepository) {
    enum class WaitType {
        WaitingMessage
    }
    fun getWaitingMessage(chatId: String, type: WaitType): SalesIQResult<*> {
        return conversationsRepository.getConversationStatusMessage(chatId,type)
    }
}
