package app.mappers

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The message in its stored form, sent by the visitor [visitorWmsId]. */
fun Message.toMessageEntity(gson: Gson, visitorWmsId: String): MessageEntity {
    val time = serverTime ?: clientTime ?: System.currentTimeMillis()
    return MessageEntity(
        acknowledgementKey,
        conversationId,
        chatId,
        visitorWmsId,
        sender?.let { gson.toJson(Message.SenderInfo(displayName, it)) } ?: visitorWmsId,
        messageType.getStringValue(),
        status.ordinal,
        id,
        null,
        content?.let { gson.toJson(it) },
        attachment = attachment?.let { gson.toJson(it) },
        meta = meta?.let { gson.toJson(it) },
        isBot = isBot,
        isEdited = isEdited,
        time = MessageEntity.Time(time, clientTime ?: time),
        respondedMessage = respondedMessage?.let { gson.toJson(it) },
        extras = extras?.let { gson.toJson(it) },
        clientMessageId = uniqueID,
        sequenceId = sequenceId
    )
}

/** Messages to and from their stored form, for the chat open as [currentChatId]. */
object MessageEntityMapper {
    fun toEntity(message: Message, gsonParser: Gson, currentChatId: String): MessageEntity =
        message.toMessageEntity(gsonParser, message.visitorId ?: currentChatId)
}

/** The stored forms of the messages, sent by the visitor [visitorId]. */
fun messageEntitiesFromMessages(messages: List<Message>?, gson: Gson, visitorId: String): List<MessageEntity> =
    messages.orEmpty().map { it.toMessageEntity(gson, visitorId) }

/**
 * The server's messages of a chat in their stored form, oldest first, each knowing the time of the
 * one before it; null when the server sent none.
 */
fun toMessageEntities(
    responses: List<MessageResponse>?,
    application: Application,
    chat: SalesIQChat?,
    acknowledgementKey: String?,
    conversationId: String?,
    chatId: String?,
    referenceId: String?,
    visitorId: String?,
    gson: Gson
): List<MessageEntity>? {
    if (responses == null) return null
    var previousTime = -1L
    return responses.sortedBy { it.serverTime }.mapNotNull { response ->
        val id = response.messageId ?: return@mapNotNull null
        val entity = MessageEntity(
            acknowledgementKey ?: chat?.convID,
            conversationId ?: chat?.visitorid,
            chatId ?: chat?.chid,
            visitorId,
            gson.toJson(Message.SenderInfo(response.displayName, response.sender)),
            response.type ?: Message.MessageType.Text.getStringValue(),
            Message.MessageStatus.Sent.ordinal,
            id,
            id,
            response.message?.let { gson.toJson(it) },
            attachment = response.attachment?.toString(),
            meta = response.meta?.toString(),
            isBot = response.isBot,
            isEdited = response.isEdited,
            time = MessageEntity.Time(response.serverTime, response.clientTime ?: response.serverTime, previousTime),
            respondedMessage = response.respondedMessage?.toString(),
            clientMessageId = response.uniqueId ?: id,
            sequenceId = response.sequenceId
        )
        previousTime = response.serverTime
        entity
    }
}

/** The server's messages in their stored form (the message history of a chat). */
object MessageListMapper {
    fun toEntities(
        responses: List<MessageResponse>,
        application: Application,
        chat: SalesIQChat?,
        zuid: String?,
        appId: String?,
        chatId: String?,
        visitorId: String?,
        currentChatId: String?,
        gson: Gson
    ): List<MessageEntity> =
        toMessageEntities(responses, application, chat, zuid, appId, chatId ?: currentChatId, null, visitorId, gson).orEmpty()
}

/** The form's next question as the server answered a form message. */
fun toFormMessage(data: JsonObject, gson: Gson): Form.Message = gson.fromJson(data, Form.Message::class.java)
