package com.zoho.livechat.android.modules.calls.data.model

import com.google.gson.annotations.SerializedName

/** The server's answer to a call request: the call's media and what the server did with it. */
data class MediaResponse(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("conversation_id") val conversationId: String?,
    @SerializedName("operation") val operation: Operation?
) {
    enum class Operation {
        @SerializedName("ring")
        Ring,

        @SerializedName("queue")
        Queue
    }
}
