package com.zoho.livechat.android.modules.messages.data.repository.mapper

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The stored message as a Message; null when its type is not known. */
fun MessageEntity.toMessage(application: Application, gson: Gson): Message? {
    val messageType = Message.MessageType.fromValue(type) ?: return null
    // A text is stored as a JSON string, other bodies as JSON objects kept as they are.
    val content = message?.let { body ->
        runCatching { JsonParser.parseString(body) }.getOrNull()
            ?.takeIf { it.isJsonPrimitive }?.asString ?: body
    }
    return Message(
        acknowledgementKey = acknowledgementKey,
        conversationId = conversationId,
        chatId = chatId,
        id = messageId,
        messageType = messageType,
        status = Message.MessageStatus.entries.getOrElse(status) { Message.MessageStatus.Failure },
        content = content,
        attachment = attachment?.let { gson.fromJson(it, Message.Attachment::class.java) },
        meta = meta?.let { gson.fromJson(it, Message.Meta::class.java) },
        respondedMessage = respondedMessage?.let { gson.fromJson(it, Message.RespondedMessage::class.java) },
        extras = extras?.let { gson.fromJson(it, Message.Extras::class.java) },
        isBot = isBot,
        isEdited = isEdited,
        serverTime = time.serverTime,
        clientTime = time.clientTime
    )
}

/** The stored messages whose type is known, in order. */
fun List<MessageEntity>.toMessages(application: Application, gson: Gson): List<Message>? =
    mapNotNull { it.toMessage(application, gson) }
