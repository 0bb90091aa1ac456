/*
 * Observes the triggers for an action type using the encrypted visitor info string, which is
 * forwarded to the repository as is.
 */
package app.triggers

import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class VisitorTriggerUseCase(private val triggersRepository: TriggersRepository) {
    
    fun observeVisitorTriggers(
        actionType: TriggerActionType,
        encryptedVisitorInfo: String
    ): Result<ActionTriggerModel?> {
        return triggersRepository.observeVisitorTriggers(actionType, encryptedVisitorInfo)
    }
}
