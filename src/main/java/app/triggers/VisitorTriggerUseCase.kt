package app.triggers

import app.result.Result

class VisitorTriggerUseCase(private val triggersRepository: TriggersRepository) {
    
    /**
     * encryptedVisitorInfo is forwarded as it is; nothing here decrypts or checks it.
     */
    fun observeVisitorTriggers(
        actionType: TriggerActionType,
        encryptedVisitorInfo: String
    ): Result<ActionTriggerModel?> {
        return triggersRepository.observeVisitorTriggers(actionType, encryptedVisitorInfo)
    }
}
