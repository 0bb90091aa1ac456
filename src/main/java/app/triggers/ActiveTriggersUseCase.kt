package app.triggers

import app.result.Result

/**
 * Passes the repository result through unchanged, without filtering or caching.
 */
class ActiveTriggersUseCase(private val triggersRepository: TriggersRepository) {
    
    fun getActiveTriggers(): Result<List<ActiveTrigger>> {
        return triggersRepository.observeActiveTriggers()
    }
}
