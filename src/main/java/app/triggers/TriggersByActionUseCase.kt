/*
 * Observes triggers for one action type, passing the language and optional last-updated time
 * straight to the repository.
 */
package app.triggers

import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class TriggersByActionUseCase(private val triggersRepository: TriggersRepository) {

    fun observeTriggers(actionType: TriggerActionType, lang: String?, lastUpdatedTime: Long?): Result<TriggerResponse?> {
        return triggersRepository.observeTriggersByAction(actionType, lang, lastUpdatedTime)
    }
}
