package com.zoho.livechat.android.modules.core.domain.entities

import com.google.gson.annotations.SerializedName

/** The chat channel the visitor talks through, with its call settings. */
class Channel(
    @SerializedName("call_configurations") val callConfigurations: CallConfigurations? = null
) {
    class CallConfigurations(
        @SerializedName("enabled") val enabled: Boolean? = null,
        @SerializedName("app_name") val appName: String? = null,
        @SerializedName("sdk_waiting_time") val sdkWaitingTime: String? = null,
        @SerializedName("messages") val messages: Messages? = null
    ) {
        class Messages(@SerializedName("waiting") val waiting: String? = null)
    }
}
