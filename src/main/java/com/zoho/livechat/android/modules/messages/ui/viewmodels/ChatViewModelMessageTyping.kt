package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.delay

/*
 * Shows [chatMessages] one after another as being typed.
 *
 * The messages are added first; then each message is marked as typing, kept so for its own typing
 * delay (or [defaultTypingDelay]), in seconds, and unmarked again. When [defaultTypingDelay] is
 * null the messages are synced instead.
 */
private suspend fun ChatViewModel.runMessageTyping(
    defaultTypingDelay: Long?,
    chatMessages: List<Message>,
) {
    if (defaultTypingDelay == null) {
        for (message in chatMessages) {
            this.syncMessage(message)
        }
        return
    }
    // Messages are added before any typing mark is set, so each one already exists in the list
    // when its typing status is updated.
    addMessages(chatMessages, true)
    for (message in chatMessages) {
        updateMessageTypingStatus(message.chatId, message.id, true)
        // The per-message delay is given in seconds and converted to milliseconds; for example, a
        // typingDelay of 3 gives delay(3000). A message without meta or without its own delay uses
        // defaultTypingDelay.
        val typingDelay = 1000L * (message.meta?.typingDelay ?: defaultTypingDelay)
        delay(typingDelay)
        // The typing flag is cleared only after this message's delay ends, so the messages show as
        // typing one at a time, in list order.
        updateMessageTypingStatus(message.chatId, message.id)
    }
}
