/*
 * Starts a chat or call after a pre-chat form is submitted and routes the result. It picks the
 * question message, adds it, syncs chat-type conversations, then calls startChat on the
 * leave-message use case. On success it fires a CHAT_MISSED listener, hands the reloaded chat to
 * function1, updates the chat ID and shows a toast. On failure it either shows an offline error
 * form or resets the conversation. When a matching form exists and the restart conditions hold, it
 * restarts through model.startChat. Every other failure path ends by running FetchConversations
 * with the error.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationsDbHelper as ConversationProvider
import android.app.Application
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import chat.errors.OperatorNotPresentInTheDepartment
import app.extensions.orFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import app.services.ServiceType as ChatMode
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import status.AppStatus
import style.AppStyle
import threads.MainThread
import app.media.MediaType as ConversationType

class PreChatFormSubmission(
    private val chat: SalesIQChat,
    private val message: Message?,
    private val model: PreChatFormViewModel,
    private val conversationType: ConversationType,
    private val function1: (SalesIQChat?) -> Unit,
    private val list: List<*>,
    private val context: Context,
    private val function: (Int) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a department ID the method returns at once, so neither callback is called.
        val deptid = chat.deptid ?: return
        var questionMessage = message
        if (questionMessage == null) {
            // When no message is passed in, the first element of the first list emitted by the
            // Question-message flow is used; a null flow, null list or empty list leaves it null.
            val flow = model.getMessagesUseCase.getMessages(
                chat.convID,
                chat.chid,
                Message.MessageType.Question
            ).data as Flow<List<Message>?>?
            questionMessage = if (flow != null) {
                flow.firstOrNull()?.firstOrNull()
            } else {
                null
            }
        }
        if (questionMessage != null) {
            model.addMessageUseCase.addMessage(questionMessage)
        }
        // Only chat-type conversations are synced before the start request.
        if (conversationType == ConversationType.Chat) {
            ConversationProvider.syncConversation(chat)
        }
        // The question text falls back from the message content to chat.question and then to an
        // empty string.
        val result = model.leaveMessageUseCase.startChat(
            chat.chid,
            chat.convID,
            deptid,
            questionMessage?.content ?: chat.question ?: "",
            AppStyle.getVisitorId(),
            conversationType
        )

        if (result.isSuccess) {
            val data = result.data as LeaveMessageResponse
            // The chat is looked up again by convID, so the listener and callback receive the
            // stored chat rather than the instance passed in.
            val chatFromConvID = LiveChatUtil.getChatFromConvID(chat.convID)
            LiveChatUtil.triggerChatListener("CHAT_MISSED", chatFromConvID)
            MainThread.execute { function1(chatFromConvID) }
            model.updateChatId(data.chatId, chat.convID, false)
            MobilistenUtil.showToast(
                if (conversationType == ConversationType.Chat)
                    model.getApplication<Application>().getString(R.string.prechat_message_left)
                else
                    model.getApplication<Application>().getString(
                        R.string.prechat_call_message_left
                    )
            )
        }
        if (result.isSuccess) {
            return
        }
        val error = result.error as SalesIQResult.Error
        val code = error.code
        // Every failure other than this code shows the offline form together with the error
        if (code == null || code != OperatorNotPresentInTheDepartment.INSTANCE.code) {
            model.showErrorForm(
                if (conversationType == ConversationType.Chat) AppStatus.Offline else AppStatus.CallOffline,
                error
            )
        } else if (conversationType != ConversationType.Chat) {
            // Call branch: the stored Question messages are deleted and the conversation is reset
            // to call mode before a possible restart.
            model.deleteMessagesUseCase.deleteMessages(chat.chid, Message.MessageType.Question)
            model.resetConversation(ChatMode.Call, null, false)
            // A restart needs both a call form in the list and a question message; the return
            // skips FetchConversations.
            if (model.hasForm(list, AppStatus.CallOffline, AppStatus.CallOnline) && questionMessage != null) {
                MainThread.execute {
                    model.startChat(context, chat, questionMessage, list, conversationType, { function1(it) }, function)
                }
                return
            }
        } else {
            // Chat branch: the stored conversation for this chid is deleted, and the reset keeps
            // the triggered flag, with null read as false.
            ConversationProvider.deleteConversation(
                model.getApplication<Application>().contentResolver,
                null,
                chat.chid,
                true,
                false
            )
            model.resetConversation(ChatMode.Chat, null, chat.isTriggeredChat.orFalse())
            if (model.hasForm(list, AppStatus.Offline, AppStatus.Online)) {
                // Unlike the call branch, this restart is not wrapped in MainThread.execute and
                // may pass a null question message.
                model.startChat(context, chat, questionMessage, list, conversationType, { function1(it) }, function)
                return
            }
            // Execution falls through after this, so FetchConversations passes null to function1 a
            // second time.
            MainThread.execute { function1(null) }
        }
        // This line is reached by the error-form path and by either reset branch when no restart
        // happens.
        MainThread.execute(FetchConversations(function1, function, error))
    }
}
