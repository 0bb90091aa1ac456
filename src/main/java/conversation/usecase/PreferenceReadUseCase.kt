/*
 * Reads a boolean preference for a session key through the repository, forwarding defVal with it
 * and returning the repository's answer.
 */
package conversation.usecase

import app.sessionkeys.ChatSessionKey as PreferenceKey
import app.contract.ChatRepositoryEntry as ConversationsRepository

class PreferenceReadUseCase(private val conversationsRepository: ConversationsRepository) {
    fun readPreference(preferenceKey: PreferenceKey, defVal: Boolean) = conversationsRepository.getPreferenceBoolean(preferenceKey,defVal)
}
