package app.mappers

import com.google.gson.Gson
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The message in its stored form, sent by the visitor [visitorWmsId]. */
fun Message.toMessageEntity(gson: Gson, visitorWmsId: String): MessageEntity {
    val time = serverTime ?: clientTime ?: System.currentTimeMillis()
    return MessageEntity(
        acknowledgementKey,
        conversationId,
        chatId,
        visitorWmsId,
        visitorWmsId,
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
        extras = extras?.let { gson.toJson(it) }
    )
}
