package app.triggers

import app.result.Result

class ActionTriggersUseCase(private val triggersRepository: TriggersRepository) {
    
    /**
     * Returns the repository result as it is; its data may be null.
     */
    fun observeActionTriggers(actionType: TriggerActionType): Result<ActionTriggerModel?> {
        return triggersRepository.observeActionTriggers(actionType)
    }
}
