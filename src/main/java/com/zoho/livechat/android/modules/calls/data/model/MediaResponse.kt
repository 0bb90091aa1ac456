package com.zoho.livechat.android.modules.calls.data.model

import com.google.gson.annotations.SerializedName

/** The media part of a call conversation as the server sends it. */
data class MediaResponse(
    @SerializedName("id") val mediaId: String? = null,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("operation") val operation: Operation? = null,
    @SerializedName("recording_type") val recordingType: String? = null,
    @SerializedName("rtcp_credential") val rtcpCredential: RtcpCredential? = null
) {
    enum class Operation {
        @SerializedName("initiate") Initiate,
        @SerializedName("queue") Queue
    }

    data class RtcpCredential(
        @SerializedName("client_otp") val clientOtp: String? = null,
        @SerializedName("conference_key") val conferenceKey: String? = null,
        @SerializedName("user_id") val userId: String? = null
    )
}
