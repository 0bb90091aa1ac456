/*
 * Reads a conversation's stored messages of one type from the MessageRepository as a flow, and
 * maps each emitted list of stored entities to Message objects with the shared Gson.
 */
package conversation.usecase

import android.app.Application
import app.repository.MessageRepository
import app.resources2.SettingsModel
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.map
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The outer map works on the SalesIQResult and the inner one on each list the flow emits; a null
 * from toMessages is emitted as an empty list.
 */
class GetMessagesUseCase(private val application: Application, private val messageRepository: MessageRepository) {
    /** The conversation's stored messages of the type, found by acknowledgement key or chat id. */
    fun getMessages(acknowledgementKey: String?, chatId: String?, type: Message.MessageType): SalesIQResult<Flow<List<Message>>> =
        messageRepository.getMessagesByType(acknowledgementKey, chatId, type)
            .map { flow -> flow.map { it.toMessages(application, SettingsModel.getGson()).orEmpty() } }
}
