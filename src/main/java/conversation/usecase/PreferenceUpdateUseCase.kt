/*
 * Writes a boolean preference for a session key through the repository and returns its
 * SalesIQResult unchanged, so callers check success or failure on that result.
 */
package conversation.usecase

import app.sessionkeys.ChatSessionKey as PreferenceKey
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import app.contract.ChatRepositoryEntry as ConversationsRepository

class PreferenceUpdateUseCase(private val conversationsRepository: ConversationsRepository) {
    fun updatePreference(preferenceKey: PreferenceKey, value: Boolean): SalesIQResult<*> {
        return conversationsRepository.setPreferenceBoolean(preferenceKey, value)
    }
}
