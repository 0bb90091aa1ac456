package conversation.usecase

import android.app.Application
import app.mappers.toMessageEntity
import app.preferences.ChatPreferences
import app.repository.MessageRepository
import app.resources2.SettingsModel
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message

class AddMessageUseCase(private val application: Application, private val messageRepository: MessageRepository) {
    /** Stores the visitor's message, in place of a stored one of the same chat and id. */
    fun addMessage(message: Message): SalesIQResult<Unit> =
        messageRepository.insertMessage(
            message.toMessageEntity(SettingsModel.getGson(), ChatPreferences.getInstance(application).getVisitorWmsId().orEmpty()),
            replace = true
        )
}
