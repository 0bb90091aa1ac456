/*
 * Gson fills these classes from the server's snake_case call answer through their SerializedName
 * keys, so a Kotlin property can be renamed without changing how the answer is parsed. Every field
 * is nullable, so a missing key leaves null instead of failing.
 */
package com.zoho.livechat.android.modules.calls.data.model

import com.google.gson.annotations.SerializedName

/** The server's answer to a call request: the call's media and what the server did with it. */
data class MediaResponse(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("conversation_id") val conversationId: String?,
    @SerializedName("operation") val operation: Operation?,
    @SerializedName("recording_type") val recordingType: String? = null,
    @SerializedName("rtcp_credential") val rtcpCredential: RtcpCredential? = null
) {
    /**
     * Gson reads an operation value other than ring or queue as null.
     */
    enum class Operation {
        @SerializedName("ring")
        Ring,

        @SerializedName("queue")
        Queue
    }

    data class RtcpCredential(
        @SerializedName("client_otp") val clientOtp: String? = null,
        @SerializedName("conference_key") val conferenceKey: String? = null,
        @SerializedName("user_id") val userId: String? = null
    )
}
