package com.zoho.livechat.android.modules.conversations.data.local.entities

/** Attributes a visitor gives a conversation. Minimal for now: only the type is named so far. */
class SalesIQConversationAttributes
