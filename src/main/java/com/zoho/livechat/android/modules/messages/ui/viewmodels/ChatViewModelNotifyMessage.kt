package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/*
 * Hands [message] to [startChat].
 */
private fun ChatViewModel.notifyMessage(
    startChat: (Message) -> Unit,
    message: Message,
) {
    // The message is passed through unchanged.
    startChat.invoke(message)
}
