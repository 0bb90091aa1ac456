package app.chat.util

import com.zoho.livechat.android.models.SalesIQChat

/** Whether [chat] is a loaded text chat (not a call), the kind the chat screen's input serves. */
fun inLiveChat(chat: SalesIQChat?): Boolean = chat != null && chat.type == SalesIQChat.ChatType.Chat
