package app.chat.ui

import app.conversation.sync.ChatRepository
import response.OperationResult

// Reloads the chat and stores it for the current conversation.
internal suspend fun ChatFragment.resendChat() {
    val chat = fetchChat()

    // A failed lookup leaves the stored conversation unchanged.
    val convId = chat?.convID
    if (chat != null && convId != null) {
        ChatRepository.updateConversation(
            convId,
            OperationResult.success(chat)
        )
    }
}
