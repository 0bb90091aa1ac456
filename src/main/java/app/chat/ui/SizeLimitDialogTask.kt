/*
 * Shows the size-limit dialog, whose button dismisses it and clears the upload state.
 */
package app.chat.ui

class SizeLimitDialogTask(
    private val chatFragment: ChatFragment
) {
    fun run() {
        chatFragment.showFileSizeLimitDialog(false) { dialog, _ ->
            dialog?.dismiss()
            chatFragment.clearUploadState()
        }
    }
}
