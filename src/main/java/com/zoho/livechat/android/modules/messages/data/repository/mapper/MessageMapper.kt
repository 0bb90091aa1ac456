package com.zoho.livechat.android.modules.messages.data.repository.mapper

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The stored message as a Message; null when its type is not known. A feedback card that
 * [isFeedbackExpired] (skipped?, chat id) says has expired is marked so (isFeedbackCardExpired).
 */
fun MessageEntity.toMessage(
    application: Application,
    gson: Gson,
    isFeedbackExpired: ((Boolean, String) -> Boolean)? = null
): Message? {
    val messageType = Message.MessageType.fromValue(type) ?: return null
    val isExpiredFeedback = messageType == Message.MessageType.Feedback && chatId != null && isFeedbackExpired?.invoke(false, chatId) == true
    // A text is stored as a JSON string or as {"text": …}, other bodies as JSON kept as they are.
    val body = message?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
    val content = when {
        body == null -> message
        body.isJsonPrimitive -> body.asString
        body.isJsonObject && body.asJsonObject.get("text")?.isJsonPrimitive == true -> body.asJsonObject.get("text").asString
        // An info body ({"text": …, "mode": …}, its null text left out) has no text but its mode.
        messageType == Message.MessageType.InfoMessage && body.isJsonObject && !body.asJsonObject.has("text") -> null
        else -> message
    }
    val mode = body?.takeIf { it.isJsonObject }?.asJsonObject?.get("mode")?.takeIf { it.isJsonPrimitive }?.asString
    val senderInfo = sender?.let { runCatching { gson.fromJson(it, Message.SenderInfo::class.java) }.getOrNull() }
    val responded = respondedMessage?.let { gson.fromJson(it, Message.RespondedMessage::class.java) }
    return Message(
        acknowledgementKey = acknowledgementKey,
        conversationId = conversationId,
        visitorId = visitorId,
        chatId = chatId,
        id = messageId,
        uniqueID = clientMessageId,
        sequenceId = sequenceId,
        messageType = messageType,
        status = Message.MessageStatus.entries.getOrElse(status) { Message.MessageStatus.Failure },
        content = content,
        attachment = attachment?.let { gson.fromJson(it, Message.Attachment::class.java) }?.let { if (isExpiredFeedback) it.copy(isFeedbackCardExpired = true) else it },
        meta = meta?.let { gson.fromJson(it, Message.Meta::class.java) },
        respondedMessage = responded,
        // A reply names the message it quotes by its unique id (a card's answer names none).
        replyTo = responded?.takeIf { it.uniqueID != null },
        extras = extras?.let { gson.fromJson(it, Message.Extras::class.java) },
        sender = senderInfo?.senderId ?: sender,
        displayName = senderInfo?.sender,
        mode = Message.Mode.entries.firstOrNull { it.name.equals(mode?.replace("_", ""), ignoreCase = true) },
        isBot = isBot,
        isEdited = isEdited,
        isRead = isRead,
        serverTime = time.serverTime,
        // A stored -1 is a message without a client time (one sent from here before the server answers).
        clientTime = time.clientTime.takeIf { it >= 0 }
    )
}

/** The stored messages whose type is known, in order. */
fun List<MessageEntity>.toMessages(
    application: Application,
    gson: Gson,
    isFeedbackExpired: ((Boolean, String) -> Boolean)? = null
): List<Message> = mapNotNull { it.toMessage(application, gson, isFeedbackExpired) }

/**
 * The stored messages as the chat shows them: hidden ones only when [includeHidden]. The stores
 * are the ones the repository reads its settings from.
 */
fun mapRoomMessagesToDomain(
    entities: List<MessageEntity>?,
    configStore: Any?,
    settingsStore: Any?,
    includeHidden: Boolean,
    application: Application
): List<Message> = entities.orEmpty().filter { includeHidden || !it.hidden }
    .toMessages(application, app.resources2.SettingsModel.getGson())
