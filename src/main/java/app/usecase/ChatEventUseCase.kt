/*
 * Passes a chat event with optional JSON metadata straight to the repository and returns its
 * result.
 */
package app.usecase

import app.preferences.PreferenceKey as AnalyticsEvent
import app.chat.flow.ChatRepository
import com.google.gson.JsonObject

class ChatEventUseCase(private val repository: ChatRepository) {
    suspend fun submitEvent(chatId: String, event: AnalyticsEvent, metaData: JsonObject?) =
        repository.submitEvent(chatId, event, metaData)
}
