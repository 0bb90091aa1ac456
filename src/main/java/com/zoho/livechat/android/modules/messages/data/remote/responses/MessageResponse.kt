package com.zoho.livechat.android.modules.messages.data.remote.responses

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A message as the server sends it. */
data class MessageResponse(
    @SerializedName("id") val messageId: String? = null,
    @SerializedName("sequence_id") val sequenceId: Long? = null,
    @SerializedName("time") val serverTime: Long = 0L,
    @SerializedName("client_time") val clientTime: Long? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("sender") val sender: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("message") val message: Message? = null,
    @SerializedName("attachment") val attachment: JsonObject? = null,
    @SerializedName("meta") val meta: JsonObject? = null,
    @SerializedName("responded_message") val respondedMessage: JsonObject? = null,
    @SerializedName("is_bot") val isBot: Boolean = false,
    @SerializedName("is_edited") val isEdited: Boolean = false,
    @SerializedName("unique_id") val uniqueId: String? = null
) {
    /** The message body: its text and, for info messages, the mode that says what happened. */
    data class Message(
        @SerializedName("text") val text: String?,
        @SerializedName("mode") val mode: String? = null
    )
}
