/*
 * Fetches a visitor by id by delegating to the repository.
 */
package app.usecase

import app.chat.flow.ChatRepository

class VisitorLookupUseCase(private val repository: ChatRepository) {
    suspend fun fetchVisitor(visitorId: String) = repository.fetchVisitor(visitorId)
}
