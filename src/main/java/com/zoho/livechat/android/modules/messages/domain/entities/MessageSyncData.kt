package com.zoho.livechat.android.modules.messages.domain.entities

/** After a sync: whether newer messages are left on the server, and whether the oldest one is loaded. */
data class MessageSyncData(val hasMoreData: Boolean, val isAllTopMessagesLoaded: Boolean)
