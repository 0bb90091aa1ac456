package app.triggers

import app.result.Result

class TriggersByActionUseCase(private val triggersRepository: TriggersRepository) {

    /**
     * Null lang and lastUpdatedTime are forwarded to the repository unchanged.
     */
    fun observeTriggers(actionType: TriggerActionType, lang: String?, lastUpdatedTime: Long?): Result<TriggerResponse?> {
        return triggersRepository.observeTriggersByAction(actionType, lang, lastUpdatedTime)
    }
}
