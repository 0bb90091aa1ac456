/*
 * Holds a conversation as Gson reads it from the server's JSON; only the acknowledgement key has
 * no default, so every other field may come back null, and type and status use the nested types
 * below.
 */
package com.zoho.livechat.android.modules.conversations.data.remote.entities

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** A conversation as the server answers an open or leave message request. */
data class ConversationResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("acknowledgement_key") val acknowledgementKey: String,
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("wms_chat_id") val wmsChatId: String? = null,
    @SerializedName("reference_id") val referenceId: String? = null,
    @SerializedName("type") val type: Type? = null,
    @SerializedName("module") val module: String? = null,
    @SerializedName("question") val question: String? = null,
    @SerializedName("department") val department: Channel.Department? = null,
    @SerializedName("chat_status") val chatStatus: ChatStatus? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null,
    @SerializedName("missed_time") val missedTime: String? = null,
    @SerializedName("last_modified_time") val lastModifiedTime: Long? = null,
    @SerializedName("queue_type") val queueType: String? = null,
    @SerializedName("queue_position") val currentPosition: String? = null,
    @SerializedName("average_response_time") val averageResponseTime: Long? = null,
    @SerializedName("media") val mediaData: MediaResponse? = null
) {
    /**
     * Whether the conversation is a chat or a call; Gson maps the JSON values "chat" and "call" to
     * these constants, and any other value leaves type null.
     */
    enum class Type {
        /**
         * The match on the JSON value is exact and case-sensitive, so "Chat" would not map to this
         * constant.
         */
        @SerializedName("chat") Chat,
        @SerializedName("call") Call
    }

    /** The conversation's state: 3 when it was missed (no operator took it). */
    data class ChatStatus(@SerializedName("state") val state: Int? = null)
}
