/*
 * Forwards a URI, data string and the two flags to the repository's suspending processTrigger in
 * the same order.
 */
package app.triggers

import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class InitiateVTSTriggerUseCase(private val triggersRepository: TriggersRepository) {
    
    suspend fun processTrigger(
        uri: String?,
        data: String?,
        onChat: Boolean,
        applyDelay: Boolean
    ) = triggersRepository.processTrigger(uri, data, onChat, applyDelay)
}
