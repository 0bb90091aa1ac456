package app.chat.transcript

import app.preferences2.ChatClock
import app.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.runBlocking
import java.util.UUID

/**
 * Sends the question of a proactive chat (the operator's opening the visitor answered) to the
 * server on its own thread, stamped with the time it was asked ([proactiveQuestionTime], epoch
 * milliseconds as text; now when it holds none).
 */
class ProactiveQuestionTask(
    val question: String?,
    val proactiveQuestionTime: String?,
    val chatId: String?,
    val acknowledgementKey: String?
) : Thread() {

    override fun run() {
        val application = MobilistenInitProvider.e() ?: return
        if (question.isNullOrEmpty()) {
            return
        }
        val time = proactiveQuestionTime?.trim()?.toLongOrNull() ?: ChatClock.now()
        try {
            val result = runBlocking {
                MessagesRepository.getInstance(application).sendMessage(
                    acknowledgementKey, chatId, LiveChatUtil.getChat(chatId)?.visitorid, time.toString(), UUID.randomUUID().toString(),
                    question, Message.MessageType.Text, null, null, null, null, null, false, false
                )
            }
            if (!result.isSuccess) {
                LiveChatUtil.log("Proactive question not sent: " + result.error)
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }
}
