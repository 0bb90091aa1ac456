package com.zoho.livechat.android.modules.messages.data.local.entities

/**
 * A message as the messages store keeps it: type and status as stored values, the message body
 * and its parts as JSON.
 */
data class MessageEntity(
    val acknowledgementKey: String?,
    val conversationId: String?,
    val chatId: String?,
    val visitorId: String?,
    val sender: String?,
    val type: String,
    val status: Int,
    val messageId: String,
    val serverMessageId: String?,
    val message: String?,
    val attachment: String? = null,
    val meta: String? = null,
    val isBot: Boolean = false,
    val isEdited: Boolean = false,
    val time: Time = Time(0L),
    val respondedMessage: String? = null,
    val extras: String? = null
) {
    /** The server's and the client's time of the message, and the time of the one before it. */
    data class Time(val serverTime: Long, val clientTime: Long? = null, val previousMessageTime: Long = -1L)
}
