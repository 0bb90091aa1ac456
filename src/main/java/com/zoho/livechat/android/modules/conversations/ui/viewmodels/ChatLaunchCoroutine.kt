package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import app.chat.flow.ChatFlowController
import chat.errors.CannotCreateNewConversationAsEmbedIsOffline
import chat.errors.ChatError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import permission.PermissionType
import result.SalesIQResult
import status.AppStatus
import style.AppStyle
import types.ConversationType

/**
 * Starts an audio conversation for [chat] when it has a department.
 * Every path that does not hand the conversation over ends by passing
 * a chat (or null) to [function].
 */
class ChatLaunchCoroutine(
    private val chat: SalesIQChat,
    private val model: PreChatFormViewModel,
    private val message: Message,
    private val function: (SalesIQChat?) -> Unit,
    private val list: List<Message>,
    private val context: Context,
    private val function1: (SalesIQChat?) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runSuspend(scope)

    /**
     * When the chat has no department, nothing is prepared or started; the pending message is
     * marked as a question and the callback receives null.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        val deptid = chat.deptid
        if (deptid != null) {
            // The rest of the flow runs only when preparing the chat succeeds; a failed
            // preparation ends with null delivered to the callback.
            val uiResult = ChatFlowController.prepareChat(PreChatFormViewModel.getApplication(model), chat, true)
            if (uiResult.isSuccess()) {
                // The message is processed before the conversation is started, so it is handled
                // even if the start fails.
                PreChatFormViewModel.getMessageUseCase(model).process(message)
                val conversationUseCase = PreChatFormViewModel.getConversationUseCase(model)
                val convID: String = chat.convID
                val styleId = AppStyle.getStyleId()
                // The tenth argument is left to its default value.
                val chatResult = conversationUseCase.start(
                    convID,
                    null,
                    deptid,
                    ConversationType.Audio,
                    false,
                    false,
                    null,
                    null,
                    styleId,
                    extras = null,
                )
                if (chatResult.isSuccess()) {
                    // On success the callback gets the chat looked up again by conversation id,
                    // not the original chat object.
                    PreChatFormViewModel.deliverChat(function, LiveChatUtil.getChatFromConvID(chat.convID))
                }
                if (!chatResult.isSuccess()) {
                    // The cast assumes every failure from start carries a SalesIQResult.Error; any
                    // other error type throws ClassCastException.
                    val error = chatResult.getError() as SalesIQResult.Error
                    val errorString: String = PreChatFormViewModel.getApplication(model).getString(
                        ChatError.from(error, ChatError.Module.Conversations).getMessageRes(),
                    )
                    ChatFlowController.showMessage(errorString)
                    // After a failed start, the message is reset to a question type whatever the
                    // error code.
                    PreChatFormViewModel.getMessageTypeUseCase(model).handle(chat.chid, Message.Type.Question)
                    val errorCode: Int? = error.getCode()
                    val offlineCode: Int = CannotCreateNewConversationAsEmbedIsOffline.getCode()
                    // The offline code gets its own path; every other code goes to handleFailure
                    // with CallOnline.
                    if (errorCode != null && errorCode == offlineCode) {
                        scope.launch(block = TimedLoadingCoroutine(null))
                        PreChatFormViewModel.requestPermission(
                            model,
                            PermissionType.Call,
                            null,
                            false,
                        )
                        // When a call status is present, the flow hands over to startConversation
                        // and returns early, so null is not delivered here; that call receives
                        // both callbacks.
                        if (PreChatFormViewModel.hasAnyStatus(model, list, AppStatus.CallOnline, AppStatus.CallOffline)) {
                            model.startConversation(context, chat, message, list, ConversationType.Audio, function, function1)
                            return
                        }
                    } else {
                        PreChatFormViewModel.handleFailure(model, AppStatus.CallOnline, error)
                    }
                    // Reached after any failure that was not handed over, so each failed start
                    // still ends with a null delivery.
                    PreChatFormViewModel.deliverChat(function, null)
                }
            }
            if (!uiResult.isSuccess()) {
                uiResult.getError() as SalesIQError
                PreChatFormViewModel.deliverChat(function, null)
            }
            // Stops the department path so the no-department handling below does not run as well.
            return
        }
        PreChatFormViewModel.getMessageTypeUseCase(model).handle(chat.chid, Message.Type.Question)
        PreChatFormViewModel.deliverChat(function, null)
    }
}
