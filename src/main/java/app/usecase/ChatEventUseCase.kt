package app.usecase

import app.analytics.AnalyticsEvent
import app.chat.flow.ChatRepository
import com.google.gson.k_2

/**
 * Sends an analytics event for a chat; the metadata may be null.
 */
class ChatEventUseCase(private val repository: ChatRepository) {
    suspend fun submitEvent(chatId: String, event: AnalyticsEvent, metaData: k_2?) =
        repository.submitEvent(chatId, event, metaData)
}
