package app.repository

import android.app.Application
import app.contract.MessageActions
import app.error.ChatError
import app.format.TimestampFormatter
import app.mapper.MessageEntityMapper
import app.remote.MessageApi
import app.result.Result
import app.result.toResult
import app.time.ChatClock
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.a_2
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.ui.view.StringUtils

class MessagesRepository private constructor(application: Application) : MessageActions {

    private val application: Application
    private val messageStore: Lazy<TimestampFormatter>
    private val messageStore2: Lazy<Any>
    private val attachmentStore: Lazy<MessageApi>
    private val userStore: Lazy<Any>
    private val apiClient: Lazy<Any>
    private val actionStore: Lazy<Any>

    companion object {
        fun getInstance(application: Application): MessagesRepository {
            synchronized(lock) {
                var repository = instance
                // Later calls return this first instance and ignore their argument; the lock keeps
                // two threads from each building one.
                if (repository == null) {
                    repository = MessagesRepository(application)
                    instance = repository
                }
                return repository
            }
        }
    }

    override suspend fun saveFormMessage(
        chat: SalesIQChat,
        formMessage: Form.Message,
        isBot: Boolean
    ): Result {
        // Failures are logged and returned as a Result rather than thrown to the caller.
        val result = runCatching {
            val chatId = getConversationContextStore().getChatId()
            // Without a chat id nothing is saved, yet the result still reports success.
            if (chatId != null) {
                val entity: MessageEntity = MessageEntityMapper.toEntity(createFormMessage(chat, ChatClock.now(), formMessage), getGson(), chatId)
                getChatRepository().saveMessage(entity, isBot)
            }
        }
        result.exceptionOrNull()?.let { LiveChatUtil.log(it) }
        return result.toResult()
    }

    fun getMessageDataSource(): MessageApi = attachmentStore.value

    fun getSessionManager(): TimestampFormatter = messageStore.value

    override suspend fun sendMessage(
        messageUuid: String,
        resourceId: Message.g_2,
        count: Message.f_2
    ): Any? {
        return getChatRepository().sendMessage(messageUuid, resourceId, count)
    }

    override suspend fun readMessage(
        chatId: String,
        messageId: String
    ): Result {
        val screenName = getConversationContextStore().getScreenName()
        val isReadReceiptEnabled = getConversationContextStore().isReadReceiptEnabled()
        // The network call is made only when both a screen name exists and read receipts are on;
        // the local read mark follows it whatever the response holds.
        if (screenName != null && isReadReceiptEnabled) {
            val response: SalesIQResponse = getMessageDataSource().readMessage(screenName, chatId, messageId)
            getChatRepository().markMessageRead(null, chatId, messageId, true)
            val readResult = a_2.c(response)
            if (readResult != null) {
                return readResult
            }
        }
        // With a screen name present, this failure is returned without contacting the server.
        if (screenName != null) {
            return Result.failure(Throwable("Message (ID - $messageId) cannot be read as the Read receipts feature was disabled"))
        }
        // A missing screen name is both reported through feedback and returned as a failure.
        submitFeedback(ChatError.InvalidArgument("Screen name must not be null"))
        return Result.failure(Throwable("Screen Name must not be Null for readMessage()"))
    }

    // Joins the pairs whose value is empty into a comma separated sentence
    fun joinPairs(pairs: List<Pair<Any, Any>>): String {
        val joinedString = StringBuilder()
        val list = ArrayList<Pair<Any, Any>>()
        val iterator = pairs.iterator()
        while (iterator.hasNext()) {
            val nextValue = iterator.next()
            // Skips a pair only when its value is non-empty by both checks, so [("name", ""),
            // ("age", 5)] yields "name." and an empty list yields ".".
            if (!StringUtils.isEmptyValue(nextValue.second) && (nextValue.second.toString().length != 0) != false) continue
            list.add(nextValue)
        }
        return joinedString.append(list.joinToString(", ", transform = { it.first.toString() })).append('.').toString()
    }

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }
}
