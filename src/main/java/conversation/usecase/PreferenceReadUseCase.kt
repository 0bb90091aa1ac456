package conversation.usecase

import app.preferences.PreferenceKey
import conversation.repository.ConversationsRepository

class PreferenceReadUseCase(private val conversationsRepository: ConversationsRepository) {
    /**
     * Reads a boolean preference. defVal goes to the repository unchanged.
     */
    fun readPreference(preferenceKey: PreferenceKey, defVal: Boolean) = conversationsRepository.readPreference(preferenceKey,defVal)
}
