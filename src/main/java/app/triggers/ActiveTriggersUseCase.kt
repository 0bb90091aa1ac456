/*
 * Returns the repository's observation of active triggers unchanged; getActiveTriggers adds no
 * filtering or caching.
 */
package app.triggers

import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class ActiveTriggersUseCase(private val triggersRepository: TriggersRepository) {
    
    fun getActiveTriggers(): Result<List<ActiveTrigger>> {
        return triggersRepository.observeActiveTriggers()
    }
}
