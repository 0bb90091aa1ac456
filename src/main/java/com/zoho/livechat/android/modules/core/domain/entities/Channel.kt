package com.zoho.livechat.android.modules.core.domain.entities

import com.google.gson.annotations.SerializedName
import com.zoho.livechat.android.modules.common.domain.entities.Form

/** The chat channel the visitor talks through, with its call settings. */
data class Channel(
    @SerializedName("call_configurations") val callConfigurations: CallConfigurations? = null,
    // how the channel's pre-chat form is asked
    @SerializedName("form_type") val formType: Form.Type? = null
) {
    data class CallConfigurations(
        @SerializedName("enabled") val enabled: Boolean? = null,
        @SerializedName("app_name") val appName: String? = null,
        @SerializedName("sdk_waiting_time") val sdkWaitingTime: String? = null,
        @SerializedName("messages") val messages: Messages? = null
    ) {
        data class Messages(@SerializedName("waiting") val waiting: String? = null)
    }

    /** A department of the channel that conversations are routed to. */
    data class Department(val id: String? = null, val name: String? = null, @SerializedName("online") val isOnline: Boolean? = null)
}
