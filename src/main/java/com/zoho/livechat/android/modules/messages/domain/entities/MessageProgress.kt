package com.zoho.livechat.android.modules.messages.domain.entities

/** The upload progress (0..100) of a message being sent. */
data class MessageProgress(val messageId: String, val progress: Int)
