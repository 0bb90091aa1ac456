/*
 * Returns the repository's observed status for the given trigger action type, without transforming
 * it.
 */
package app.triggers

import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class TriggerStatusUseCase(private val triggersRepository: TriggersRepository) {
    
    fun observeStatus(actionType: TriggerActionType): Result<TriggerActionStatus?> {
        return triggersRepository.observeStatus(actionType)
    }
}
