/*
 * Resets the fragment's chat state without a refresh.
 */
package app.chat.ui

class ResetChatStateTask(
    private val chatFragment: ChatFragment
) {
    fun run() {
        chatFragment.resetChatState(refresh = false)
    }
}
