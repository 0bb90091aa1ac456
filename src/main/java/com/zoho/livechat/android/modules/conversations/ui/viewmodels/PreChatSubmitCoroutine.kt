package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import Ba.q
import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import status.AppStatus
import application.ApplicationProvider
import style.AppStyle
import chatcontext.ChatContextProvider
import extensions.getTriggerFlag
import errors.ErrorType
import permission.PermissionType
import conversation.ConversationType

/**
 * Creates the conversation for a submitted pre-chat form; chatStartCallback always gets exactly
 * one result on every path that ends here.
 */
private suspend fun PreChatFormViewModel.PreChatSubmitCoroutine(
    chat: SalesIQChat,
    chatReopenMessage: Message?,
    chatStartCallback: (Boolean, SalesIQChat?) -> Unit,
    items: List<*>,
    context: Context,
    startChatCallback: (SalesIQChat?) -> Unit
) {

    // Without a department id nothing is synced or created, and the callback reports failure with
    // no chat.
    chat.deptid?. let { dept ->

        chatReopenMessage?. let { message ->

            getSyncMessageUseCase().execute(message)
        }
        // The conversation is synced before creation so the server request matches local state.
        ConversationProvider.syncConversation(chat)
        val chatCreationResult = getChatCreator().createChat(
            convId = chat.convID,
            // Without a reopen message, the first question message of the conversation is used
            question = chatReopenMessage?.content ?: run {
                getGetMessagesUseCase().execute(
                    chat.convID, chat.chid,
                    Message.MessageType.Question
                ).valueOrNull?.run {
                    q()?.firstOrNull()?.content
                }.orEmpty()
            },
            departmentId = dept,
            conversationType = ConversationType.Chat,
            isTriggered = chat.isTriggeredChat.getTriggerFlag(),
            isReopened = false,
            offlineChatId = null,
            embedInfoJson = null,
            style = AppStyle.getStyleName()
        )

        chatCreationResult.onSuccess  {
            // The chat is read again by conversation id, so the callback gets the stored copy,
            // which may be null.
            val chat = LiveChatUtil.getChatWithAnyId(chat.convID)
            invokeWithChat(chatStartCallback, true, chat)
            // Status 3 triggers a toast and a chat permission request after the success callback
            // has fired.
            if (chat?.status == 3) {
                MobilistenUtil.showToast(
                    ApplicationProvider.getApplicationContext(
                        ChatContextProvider.getChatContext()
                    )
                )
                getPermissionManager().requestPermissions(PermissionType.Chat)
            }
        }.onFailure { syncError ->
            ConversationProvider.deleteConversation(
                getAppContext().contentResolver,
                null,
                chatId = chat.chid,
                remove = true,
                phoneAgentChat = false
            )
            // When the embed is offline, the local conversation is already deleted and a fresh
            // start is attempted instead.
            if (syncError.code == ErrorType.CannotCreateNewConversationAsEmbedIsOffline.errorCode){
                startChatWithPermission(
                    PermissionType.Chat,
                    null,
                    chat.isTriggeredChat.getTriggerFlag(),
                )
                if (canStartChat(
                    items,
                    AppStatus.Online,
                    AppStatus.Offline
                )) {
                    startChat(
                        context,
                        chat,
                        chatReopenMessage,
                        items,
                        ConversationType.Chat,
                        chatStartCallback,
                        startChatCallback
                    )
                    // Returning here leaves the callback to the new startChat call, so it is not
                    // reported twice.
                    return
                }
            } else {
                handleErrorResult(
                    AppStatus.Online,
                    syncError,
                )
            }
            // Any failure not handed to startChat ends with a false result and no chat.
            invokeWithChat(chatStartCallback, false, null)
        }
        return
    }

    invokeWithChat(chatStartCallback, false, null)
}
