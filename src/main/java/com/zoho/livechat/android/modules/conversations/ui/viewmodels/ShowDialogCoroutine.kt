/*
 * Invoking this suspend function asks ChatFlowController to show the start-new-chat dialog, and if
 * the result is accepted, the DialogResultLambda built here starts a Chat-type conversation
 * through the view model with the stored context, chat, message and list.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import app.chat.flow.ChatFlowController

/**
 * Shows the start-new-chat dialog with a [DialogResultLambda] as its result callback.
 */
class ShowDialogCoroutine(
    private val context: Context,
    private val model: PreChatFormViewModel,
    private val chat: SalesIQChat,
    private val message: Message,
    private val list: List<Message>,
    private val function: (Int) -> Unit,
    private val function1: (SalesIQChat?) -> Unit,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? = runSuspend()

    suspend fun runSuspend(): Any? {
        // Whatever showStartNewChatDialog returns is passed back unchanged as this function's
        // result.
        return ChatFlowController.showStartNewChatDialog(
            context,
            DialogResultLambda(
                model,
                context,
                chat,
                message,
                list,
                function,
                function1,
            ),
        )
    }
}
