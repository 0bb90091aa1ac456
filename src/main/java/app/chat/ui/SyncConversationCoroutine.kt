/*
 * Asks ConversationProvider to sync the fragment's current chat.
 */
package app.chat.ui

import com.zoho.livechat.android.provider.ConversationProvider

internal suspend fun ChatFragment.syncConversation() {
    val chat = this.chat
    ConversationProvider.syncConversation(chat)
}
