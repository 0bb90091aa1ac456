/*
 * Forwards three conversation lookups to the repository: by id with attributes, by name, and by
 * long id. A null name or long id is passed on without any check here.
 */
package app.preferences

import app.result.Result
import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes as ChatInfo
import preferencerepository.CommonPreferencesRepository

class ConversationPreferences(private val repository: CommonPreferencesRepository) {
    
    fun getByIdWithAttributes(id: String, conversationAttributes: ChatInfo): Result {
        return repository.getByIdWithAttributes(id, conversationAttributes)
    }

    fun getByName(name: String?): Result {
        return repository.getByName(name)
    }

    fun getByLongId(longId: Long?): Result {
        return repository.getByLongId(longId)
    }
}
