package app.chat.ui

import app.conversation.sync.ChatRepository
import response.OperationResult
import response.ResourceError

// Records the server error for the current conversation.
internal suspend fun ChatFragment.sendChatMessage(code: Int, message: String?) {
    // Throws if there is no current chat or it has no conversation id.
    ChatRepository.updateConversation(
        chat?.convID!!,
        OperationResult.failure(ResourceError.ServerError(code, message))
    )
}
