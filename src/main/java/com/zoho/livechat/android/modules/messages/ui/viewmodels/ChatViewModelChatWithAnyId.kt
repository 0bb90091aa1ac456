package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import repository.ChatRepository
import uiresult.OperationResult
import uiresult.ResourceError

/*
 * Looks up the stored chat for [chatId] under any of its ids and passes the chat, or a
 * not-found error when there is none, to [ChatRepository].
 */
private suspend fun updateChatWithAnyId(chatId: String) {
    val chat = LiveChatUtil.getChatWithAnyId(chatId)
    val viewed: OperationResult<SalesIQChat> =
        if (chat != null) {
            OperationResult.success(chat)
        } else {
            OperationResult.failure(
                ResourceError.CHAT_NOT_FOUND,
            )
        }
    // The result is stored under the chatId that was passed in, even when the chat was found under
    // one of its other ids.
    ChatRepository.setChatResult(chatId, viewed)
}
