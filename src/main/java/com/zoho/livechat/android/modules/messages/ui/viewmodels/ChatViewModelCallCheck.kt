package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Application
import android.content.Context
import app.chat.flow.ChatFlowController
import com.zoho.livechat.android.models.SalesIQChat
import app.resources2.StringRes
import uiresult.ResourceError

/*
 * Checks [ticket] through [ChatFlowController] before a call is started.
 *
 * Does nothing when the chat has no visitor id. When the check succeeds, the initiate-call use case
 * is run with the chat's visitor id and attender name. When the check fails with
 * [ResourceError.CHAT_VALIDITY_ERROR], the matching message is shown.
 */
private suspend fun ChatViewModel.runCallCheck(
    ticket: SalesIQChat,
    context: Context,
) {
    if (ticket.visitorid == null) return
    val checkResult =
        ChatFlowController.checkChatValidity(
            context,
            ticket,
            false,
        )
    if (checkResult.isSuccess) {
        initiateCallUseCase.updateAudioCallState(
            ticket.visitorid!!,
            ticket.getAttenderName(),
            null,
        )
    }
    if (!checkResult.isSuccess) {
        // A failed check is expected to carry a ResourceError; any other error type makes this
        // cast throw.
        val error = checkResult.error as ResourceError
        if (error == ResourceError.CHAT_VALIDITY_ERROR) {
            // Errors other than CHAT_VALIDITY_ERROR end the call check without showing any
            // message.
            ChatFlowController.showMessage((getApplication<Application>().getString(StringRes.chat_validity_error)))
        }
    }
}
