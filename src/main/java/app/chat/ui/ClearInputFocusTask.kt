/*
 * Clears the chat input's focus, then has the fragment hide the keyboard and input.
 */
package app.chat.ui

import viewholders.ChatViewHolder

class ClearInputFocusTask(
    private val chatFragment: ChatFragment
) {
    fun run() {
        val chatViewHolder: ChatViewHolder = chatFragment.chatViewHolder
        chatViewHolder.getInputField().clearFocus()
        chatFragment.hideKeyboardAndInput()
    }
}
