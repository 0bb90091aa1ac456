package conversation.usecase

import app.preferences.PreferenceKey
import app.result.Result
import conversation.repository.ConversationsRepository

class PreferenceUpdateUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Writes a boolean preference through the repository and returns its result unchanged.
     */
    fun updatePreference(preferenceKey: PreferenceKey, value: Boolean): Result<*> {
        return conversationsRepository.updatePreference(preferenceKey, value)
    }
}
