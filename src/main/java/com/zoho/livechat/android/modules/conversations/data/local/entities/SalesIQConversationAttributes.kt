package com.zoho.livechat.android.modules.conversations.data.local.entities

/** Attributes a visitor gives a conversation. */
data class SalesIQConversationAttributes(
    val name: String? = null,
    val additionalInfo: String? = null,
    val encodedDisplayPicture: String? = null,
    val customSecretFields: Map<String, Any?>? = null,
    val question: String? = null
)
