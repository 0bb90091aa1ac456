package app.chat.ui

import app.preferences2.ChatClock
import app.repository.MessagesRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * Loading the older messages of the chat screen's conversation: once the screen shows the
 * conversation, its transcript counts as synced up to now, so history is loaded from there on.
 */
internal class LoadMoreHistoryUseCase(private val fragment: ChatFragment) {
    suspend fun markMessageAsTranscriptSynced() {
        val chatId = fragment.chat?.chid ?: return
        val application = MobilistenInitProvider.e() ?: return
        MessagesRepository.getInstance(application).updateSyncTime(chatId, ChatClock.now())
    }
}
