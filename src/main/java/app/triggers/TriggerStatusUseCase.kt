package app.triggers

import app.result.Result

class TriggerStatusUseCase(private val triggersRepository: TriggersRepository) {
    
    /**
     * Returns the repository status result for actionType without transforming it.
     */
    fun observeStatus(actionType: TriggerActionType): Result<TriggerActionStatus?> {
        return triggersRepository.observeStatus(actionType)
    }
}
