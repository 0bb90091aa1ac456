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
import app.services.ServiceType as PermissionType
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import android.app.Application
import status.AppStatus
import style.AppStyle
import app.media.MediaType as ConversationType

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
    private val function1: (Int) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runSuspend(scope)

    /**
     * When the chat has no department, nothing is prepared or started; the pending question
     * messages are deleted and the callback receives null.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        val deptid = chat.deptid
        if (deptid != null) {
            // The rest of the flow runs only when preparing the chat succeeds; a failed
            // preparation ends with null delivered to the callback.
            val uiResult = ChatFlowController.prepareChat(model.getApplication<Application>(), chat, true)
            if (uiResult.isSuccess()) {
                // The message is processed before the conversation is started, so it is handled
                // even if the start fails.
                model.addMessageUseCase.addMessage(message)
                val conversationUseCase = model.chatCreator
                val convID: String = chat.convID!!
                val styleId = AppStyle.getStyleId()
                // The tenth argument is left to its default value.
                val chatResult = conversationUseCase.createChat(
                    convID,
                    null,
                    deptid,
                    ConversationType.Audio,
                    false,
                    false,
                    null,
                    null,
                    styleId,
                    callListener = null,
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
                    val errorString: String = model.getApplication<Application>().getString(
                        ChatError.from(error, ChatError.Module.Conversations).getMessageRes(),
                    )
                    ChatFlowController.showMessage(errorString)
                    // After a failed start, the question messages are deleted whatever the error
                    // code.
                    model.deleteMessagesUseCase.deleteMessages(chat.chid, Message.MessageType.Question)
                    val errorCode: Int? = error.getCode()
                    val offlineCode: Int = CannotCreateNewConversationAsEmbedIsOffline.INSTANCE.getCode()
                    // The offline code gets its own path; every other code goes to showErrorForm
                    // with CallOnline.
                    if (errorCode != null && errorCode == offlineCode) {
                        scope.launch { model.TimedLoadingCoroutine() }
                        model.resetConversation(
                            PermissionType.Call,
                            null,
                            false,
                        )
                        // When a call status is present, the flow hands over to startChat
                        // and returns early, so null is not delivered here; that call receives
                        // both callbacks.
                        if (model.hasForm(list, AppStatus.CallOnline, AppStatus.CallOffline)) {
                            model.startChat(context, chat, message, list, ConversationType.Audio, function, function1)
                            return
                        }
                    } else {
                        model.showErrorForm(AppStatus.CallOnline, error)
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
        model.deleteMessagesUseCase.deleteMessages(chat.chid, Message.MessageType.Question)
        PreChatFormViewModel.deliverChat(function, null)
    }
}
