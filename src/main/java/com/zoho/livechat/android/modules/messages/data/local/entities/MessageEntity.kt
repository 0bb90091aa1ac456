package com.zoho.livechat.android.modules.messages.data.local.entities

/**
 * A message as the messages store keeps it: type and status as stored values, the message body
 * and its parts as JSON.
 */
data class MessageEntity(
    val acknowledgementKey: String? = null,
    val conversationId: String?,
    val chatId: String?,
    val visitorId: String? = null,
    val sender: String? = null,
    val type: String,
    val status: Int,
    val messageId: String,
    val serverMessageId: String? = null,
    val message: String?,
    val attachment: String? = null,
    val meta: String? = null,
    val isBot: Boolean = false,
    val isEdited: Boolean = false,
    val time: Time = Time(0L),
    val respondedMessage: String? = null,
    val extras: String? = null,
    val clientMessageId: String? = null,
    val messageDigest: String? = null,
    val plainText: String? = null,
    val additionalData: String? = null,
    val isLocalMessage: Boolean = false,
    val hidden: Boolean = false,
    val isRead: Boolean = false,
    val formattedTime: String? = null,
    val journeyId: String? = null,
    val visitId: String? = null,
    val sequenceId: Long? = null
) {
    /**
     * The server's and the client's time of the message (-1: none), the time of the one before it,
     * and the labels shown for them.
     */
    data class Time(
        val serverTime: Long,
        val clientTime: Long = -1L,
        val previousMessageTime: Long = -1L,
        val formattedTime: String? = null,
        val formattedClientTime: String? = null
    )
}
