/*
 * Forwards the enabled flag to the repository without suspending, returning its result unchanged.
 */
package app.usecase

import app.chat.flow.ChatRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class SettingsUseCase(private val repository: ChatRepository) {
    fun updateStatus(enabled: Boolean): SalesIQResult<*> {
        return repository.updateStatus(enabled)
    }
}
