package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import app.media.MediaType as ConversationType

/**
 * Result callback of the start-new-chat dialog.
 * If the dialog result is accepted, calls `model.startChat(...)` with a
 * [ChatSelectionLambda] wrapping [function1] as the selection callback.
 */
class DialogResultLambda(
    private val model: PreChatFormViewModel,
    private val context: Context,
    private val chat: SalesIQChat,
    private val message: Message,
    private val list: List<Message>,
    private val function: (Int) -> Unit,
    private val function1: (SalesIQChat?) -> Unit,
) : (Boolean) -> Unit {

    override fun invoke(z: Boolean) = onResult(z)

    /**
     * A declined dialog (false) does nothing: neither callback is called, so callers should not
     * wait on either for that outcome.
     */
    fun onResult(z: Boolean) {
        if (z) {
            model.startChat(
                context,
                chat,
                message,
                list,
                ConversationType.Chat,
                ChatSelectionLambda(function1),
                function,
            )
        }
    }
}
