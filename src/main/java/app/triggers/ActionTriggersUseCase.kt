/*
 * Passes the requested trigger action type to the repository and returns its observable result
 * unchanged.
 */
package app.triggers

import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class ActionTriggersUseCase(private val triggersRepository: TriggersRepository) {
    
    fun observeActionTriggers(actionType: TriggerActionType): Result<ActionTriggerModel?> {
        return triggersRepository.observeActionTriggers(actionType)
    }
}
