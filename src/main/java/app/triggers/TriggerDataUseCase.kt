/*
 * Loads triggers for an action type and language, or observes all triggers, by delegating each
 * call to the repository.
 */
package app.triggers

import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class TriggerDataUseCase(private val triggersRepository: TriggersRepository) {
    
    /**
     * When no dataSource is given, CacheAndPreferences is passed on; the value is forwarded
     * unchanged.
     */
    fun loadTriggers(
        actionType: TriggerActionType,
        lang: String?,
        dataSource: DataSource = DataSource.CacheAndPreferences
    ): Result<TriggerResponse?> {
        return triggersRepository.loadTriggers(actionType, lang, dataSource)
    }
    
    fun observeAllTriggers(): Result<List<ActionTriggerModel>?> {
        return triggersRepository.observeAllTriggers()
    }
    
    /**
     * Selects where the repository should read triggers from.
     */
    enum class DataSource {
        Cache,
        Preferences,
        CacheAndPreferences
    }
}
