package com.zoho.livechat.android.modules.conversations.data.local.entities

import app.conversation.WaitingChatStore

/** The operator (bot) a chat waits for: the details [WaitingChatStore] keeps by chat. */
typealias WaitingChatDetails = WaitingChatStore.Details
