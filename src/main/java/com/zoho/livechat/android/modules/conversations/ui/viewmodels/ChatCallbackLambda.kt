package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

/**
 * Forwards the chat to [function] and, when there is one, updates it on [model].
 */
class ChatCallbackLambda(
    private val function: (SalesIQChat?) -> Unit,
    private val model: PreChatFormViewModel,
) : (Boolean, SalesIQChat?) -> Unit {

    override fun invoke(z: Boolean, chat: SalesIQChat?) = onChatChanged(z, chat)

    /**
     * The callback runs first, even for null; the flag z is not read here.
     */
    fun onChatChanged(z: Boolean, chat: SalesIQChat?) {
        function(chat)
        if (chat != null) {
            // The update is passed true and uses the chat's own ids.
            model.updateChatId(chat.chid, chat.convID, true)
        }
    }
}
