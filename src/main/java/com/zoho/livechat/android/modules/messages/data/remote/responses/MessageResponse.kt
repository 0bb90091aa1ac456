package com.zoho.livechat.android.modules.messages.data.remote.responses

import com.google.gson.annotations.SerializedName

/** A message as the server sends it. */
class MessageResponse {
    /** The message body: its text and, for info messages, the mode that says what happened. */
    data class Message(
        @SerializedName("text") val text: String?,
        @SerializedName("mode") val mode: String? = null
    )
}
