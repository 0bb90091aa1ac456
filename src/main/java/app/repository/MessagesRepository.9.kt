package app.repository

import Ba.q
import android.app.Application
import app.conversation.WaitingChatStore
import app.domain.MessagesRepositoryContract
import app.json.GsonProvider
import app.json.JsonHelper
import app.local.MessageRepository
import app.resources2.StringRes
import app.result.Result
import app.settings.PreferenceKeys
import app.settings.flags.PreferenceFlag
import app.storage.ActionStore
import app.storage.AttachmentStore
import app.util.isNotNull
import app.util.isNotNullAndEmpty
import app.util.isValidName
import app.util.orDefault
import app.util.parseJson
import app.util.toFormattedTime
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

class MessagesRepository private constructor(private val application: Application) : MessagesRepositoryContract {

    /**
     * Lazy, so each store is created only when its getter is first called.
     */
    private val messageRepository = lazy { MessageRepository.getInstance(application) }
    private val conversationsLocalDataSource = lazy { ConversationsLocalDataSource.getInstance(application) }
    private val attachmentStore = lazy { AttachmentStore.getInstance(application) }
    private val actionStore = lazy { ActionStore.getInstance(application) }

    // Called with a flag and a chat id; decides whether a chat's feedback messages are handled.
    private val block: (Boolean, String?) -> Boolean = { _, chatId -> chatId != null }

    companion object {

        private var _instance: MessagesRepository? = null
        private val lock = Any()

        fun getInstance(application: Application): MessagesRepository {
            // The lock keeps concurrent first calls from building two instances; the application
            // passed to the first call is kept and later ones are ignored.
            return synchronized(lock) {
                _instance ?: MessagesRepository(application).apply {
                    _instance = this
                }
            }
        }
    }

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    override suspend fun getMessagesRepository(
        chatId: String?,
        messageType: Message.MessageType?
    ): Result<Int> {
        return getMessageRepository().getMessageCount(chatId, messageType).map { count ->
            count.toInt().orDefault(0)
        }
    }

    fun getActionStore(): ActionStore {
        return actionStore.value
    }

    override suspend fun getMessage(
        chatId: String?,
        messageId: String?,
        position: Message.MessagePosition?
    ): Result<Message?> {
        // Only Top searches from the top; a null or any other position is treated the same as not
        // Top.
        val result = getMessageRepository().findMessage(chatId, messageId, position == Message.MessagePosition.Top)
        return result.map { entity ->
            entity?.toMessage(application, getGson(), predicate = block)
        }
    }

    fun getConversationsLocalDataSource(): ConversationsLocalDataSource {
        return conversationsLocalDataSource.value
    }

    override suspend fun getLastMessage(
        acknowledgementKey: String?,
        chatId: String?,
        includeDeleted: Boolean?
    ): Result<Message?> {
        val messageRepo = getMessageRepository()
        // An acknowledgement key wins over chatId; an error is returned only when both are null,
        // and a null includeDeleted acts as false.
        val result = if (acknowledgementKey == null) {
            if (chatId == null) {
                return Result.error(
                    Throwable("Both acknowledgement key and chat Id cannot be null for getLastMessage()")
                )
            }
            if (includeDeleted == true) {
                messageRepo.getLastMessageByChatIdIncludingDeleted(chatId)
            } else {
                messageRepo.getLastMessageByChatId(chatId)
            }
        } else if (includeDeleted == true) {
            messageRepo.getLastMessageByAcknowledgementKeyIncludingDeleted(acknowledgementKey)
        } else {
            messageRepo.getLastMessageByAcknowledgementKey(acknowledgementKey)
        }
        return result.map { entity ->
            entity?.toMessage(application, getGson(), predicate = block)
        }
    }

    fun getAttachmentStore(): AttachmentStore {
        return attachmentStore.value
    }

    override suspend fun refreshMessageTimeLabels(
        chatId: String?,
        cuid: String?
    ): Result<Unit> {
        val chat = LiveChatUtil.getChat(cuid)
        val messagesFlow = getMessageRepository().getMessagesFlow(chatId, cuid).value
        val messages = messagesFlow?.q()
        if (messages != null) {
            val returnList = messages.mapIndexed { index, entity ->
                val message = entity.toMessage(application, getGson())
                val time = entity.time.copy(formattedClientTime = entity.time.clientTime.toFormattedTime())
                var updatedEntity = entity.copy(isBot = isBotMessage(message), time = time)
                val commandDate = LiveChatUtil.getDateDifference(
                    application,
                    updatedEntity.time.clientTime
                )
                var commandTime = updatedEntity.time.formattedClientTime
                // Any day other than today gets the date prefixed, e.g. a date label "Mon" and
                // time "10:30" give "Mon, 10:30".
                if (commandDate != application.getString(StringRes.today)) {
                    commandTime = "$commandDate, $commandTime"
                }
                // Without a chat for cuid or a waiting-chat attender, formattedTime is left as
                // stored, but isBot and formattedClientTime are still refreshed and written back.
                if (chat != null || WaitingChatStore.getWaitingChatDetails(chatId)?.attenderId != null) {
                    // Only messages from other days carry the time next to the date label
                    val messageTime = if (commandDate != application.getString(StringRes.today)
                        && commandDate != application.getString(StringRes.yesterday)) commandTime else commandDate

                    // A previous time of -1 clears the label on every message except the last one
                    // in the list; a previous time of -2 never counts as the same day, so that
                    // message always keeps its label.
                    updatedEntity = if (updatedEntity.time.previousMessageTime == -1L
                        && index != (messages.size - 1).coerceAtLeast(0)) {
                        updatedEntity.copy(formattedTime = null)
                    } else if (LiveChatUtil.getDateDifference(application, updatedEntity.time.previousMessageTime)
                            .equals(commandDate, ignoreCase = true)
                        && updatedEntity.time.previousMessageTime != -2L) {
                        updatedEntity.copy(formattedTime = null)
                    } else {
                        updatedEntity.copy(formattedTime = messageTime)
                    }
                }
                updatedEntity
            }
            // Every message of the chat is written back on each refresh, even ones whose label did
            // not change.
            getMessageRepository().updateMessages(returnList)
        }
        return Result.success(Unit)
    }

    fun getGson(): Gson {
        return JsonHelper.defaultGson()
    }

    override suspend fun updateMessageDetails(chatId: String?, journeyId: String?, visitId: String?): Result<Unit> {
        return getMessageRepository().updateMessageFields(chatId, null, null, journeyId, visitId)
    }

    fun createFormMessage(chat: SalesIQChat, timestamp: Long, formMessage: Form.Message): Message {
        var attenderName: String?
        val attenderId: String?
        val botAttender: Boolean
        // Only triggered chats supply attender details; other chats are never marked as bot
        // messages.
        if (chat.isTriggeredChat) {
            attenderName = chat.attenderName
            botAttender = chat.isBotAttender
            attenderId = chat.attenderid
        } else {
            botAttender = false
            attenderName = null
            attenderId = null
        }
        // A blank or whitespace-only attender id falls back to "form_sender".
        val senderId = if (attenderId == null || attenderId.trim().isEmpty()) "form_sender" else attenderId
        // The name falls back from the chat attender to the form display name, then to the default
        // attender name.
        if (attenderName == null || attenderName.trim().isEmpty()) {
            attenderName = formMessage.displayName
        }
        if (attenderName == null || attenderName.trim().isEmpty()) {
            attenderName = application.getString(StringRes.defaultAttenderName)
        }
        val chid = chat.chid
        val sender = Message.MessageSender(attenderName, attenderName.isValidName())
        val meta = formMessage.meta
        val messageMeta = meta?.let { Form.Message.toMessageMeta(it, application, chat.convID) }
        // Meta is kept only when both the form meta and its conversion exist; otherwise the
        // message has no meta.
        val updatedMeta = if (meta != null && messageMeta != null) {
            val inputCard = GsonProvider.instance().parseJson(
                GsonProvider.instance().u(meta.inputCard),
                Message.Meta.InputCard::class.java
            )
            messageMeta.copy(
                inputCard = inputCard,
                isFromForm = true,
                hasText = formMessage.text.isNotNullAndEmpty()
            )
        } else {
            null
        }
        // chid!! throws when the chat has no chid; the timestamp is used as the message id and as
        // both times.
        return Message(
            chat.convID,
            chat.visitorid,
            chid!!,
            Message.MessageType.Text,
            Message.MessageStatus.Sent,
            timestamp.toString(),
            "",
            formMessage.stringResourceId,
            formMessage.text,
            null,
            timestamp,
            timestamp,
            senderId,
            attenderName,
            sender,
            rChatId = chat.rchatid,
            meta = updatedMeta,
            isBot = botAttender
        )
    }

    override suspend fun deleteFeedbackMessages(chatId: String?, hasRating: Boolean): Result<Unit> {
        // With a rating and ShowFeedbackAfterSkip set, this fails before any message is read or
        // deleted.
        if (hasRating && getConversationContextStore().getBoolean(
                PreferenceKeys.forFlag(PreferenceFlag.ShowFeedbackAfterSkip)
            ).value == true
        ) {
            return Result.failure(Result.Failure("ShowFeedbackAfterSkip is enabled"))
        }
        // A missing flow, list or mapping counts as success with nothing deleted.
        val messagesFlow = getMessageRepository().getMessagesFlowOfType(null, chatId, Message.MessageType.Feedback).value
            ?: return Result.success(Unit)
        val list = messagesFlow.q() ?: return Result.success(Unit)
        val messages = list.toMessages(application, getGson(), predicate = block) ?: return Result.success(Unit)
        val ratedMessages = messages.filter { message -> message.attachment?.rating.isNotNull() }
        for (message in ratedMessages) {
            // block ignores hasRating and only requires a chat id, and the delete is by chat and
            // type, so a chat with several rated feedback messages gets the same delete once per
            // message.
            if (block(hasRating, message.chatId)) {
                getMessageRepository().deleteMessages(message.chatId, Message.MessageType.Feedback)
            }
        }
        return Result.success(Unit)
    }

    fun getMessageRepository(): MessageRepository {
        return messageRepository.value
    }

}
