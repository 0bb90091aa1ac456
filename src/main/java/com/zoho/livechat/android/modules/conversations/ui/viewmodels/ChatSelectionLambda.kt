package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

/**
 * Chat-selection callback passed into
 * [com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.startChat];
 * forwards the selected chat to [function].
 */
class ChatSelectionLambda(
    private val function: (SalesIQChat?) -> Unit,
) : (SalesIQChat?) -> Unit {

    override fun invoke(chat: SalesIQChat?) = onChatSelected(chat)

    /**
     * Null chats are forwarded as they come, with no filtering, so the callback must accept null.
     */
    fun onChatSelected(chat: SalesIQChat?) {
        function(chat)
    }
}
