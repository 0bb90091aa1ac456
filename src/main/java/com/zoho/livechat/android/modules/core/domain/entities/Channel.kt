package com.zoho.livechat.android.modules.core.domain.entities

/** The chat channel the visitor talks through. */
data class Channel(
    val callConfigurations: CallConfigurations? = null
) {
    data class CallConfigurations(val appName: String? = null, val sdkWaitingTime: String? = null)

    /** A department of the channel that conversations are routed to. */
    data class Department(val id: String? = null, val name: String? = null)
}
