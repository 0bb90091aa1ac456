/*
 * Records a silent-failure result for the chat's conversation in ChatRepository, then marks that
 * chat read.
 */
package app.chat.ui

import app.conversation.sync.ChatRepository
import response.OperationResult
import response.ResourceError

internal suspend fun chatStatusCoroutine(chatId: String) {
    ChatRepository.updateConversation(
        chatId,
        OperationResult.failure(ResourceError.ChatSilentFail)
    )
    ChatRepository.markChatAsRead(chatId)
}
