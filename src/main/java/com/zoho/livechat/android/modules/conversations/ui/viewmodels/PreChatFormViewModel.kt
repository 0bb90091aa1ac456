package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.availability.OperatorAvailabilityRepository
import app.conversation.sync.ChatRepository
import app.extensions.orFalse
import app.preferences.ChatPreferences
import app.preferences2.ChatWindowState
import app.repository.MessageRepository
import chat.errors.CannotCreateNewConversationAsEmbedIsOffline
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.onFailure
import com.zoho.livechat.android.modules.common.result.onSuccess
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationsDbHelper as ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import conversation.usecase.AddMessageUseCase
import conversation.usecase.ChatCreator
import conversation.usecase.DeleteMessagesUseCase
import conversation.usecase.GetMessagesUseCase
import conversation.usecase.LeaveAsMissedConversationUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import status.AppStatus
import style.AppStyle
import threads.MainThread
import app.media.MediaType as ConversationType
import app.services.ServiceType as PermissionType

/**
 * The pre-chat form's view model: submits the form to create a conversation (or leaves a message
 * when no operator is available), starts an audio call, and answers the "start a new chat?"
 * dialog. It works through the conversations repository and the chat flow.
 */
class PreChatFormViewModel(application: Application) : AndroidViewModel(application) {
    private val conversationsRepository by lazy { ChatRepository.getInstance(application) }
    private val messageRepository by lazy { MessageRepository() }

    val chatCreator by lazy { ChatCreator(conversationsRepository) }
    val leaveMessageUseCase by lazy { LeaveAsMissedConversationUseCase(conversationsRepository) }
    val getMessagesUseCase by lazy { GetMessagesUseCase(application, messageRepository) }
    val addMessageUseCase by lazy { AddMessageUseCase(application, messageRepository) }
    val deleteMessagesUseCase by lazy { DeleteMessagesUseCase(messageRepository) }

    private val loadingData = MutableLiveData(false)

    /** Whether the form shows as loading. */
    val loading: LiveData<Boolean> = loadingData

    private val formModeData = MutableLiveData<Pair<PermissionType, Boolean>>()

    /** The service the form was last reset for, and whether its chat was a trigger's. */
    val formMode: LiveData<Pair<PermissionType, Boolean>> = formModeData

    private val formErrorData = MutableLiveData<Pair<AppStatus, Int?>>()

    /** The form to show again with an error: its status and the server's error code. */
    val formError: LiveData<Pair<AppStatus, Int?>> = formErrorData

    /**
     * Submits the form for [chat] as a conversation of [type]: left as a message when no operator
     * of that service is online, else created. [onChat] gets the chat (or null when nothing was
     * started), [onError] the error code of a message that could not be left.
     */
    fun startChat(
        context: Context,
        chat: SalesIQChat,
        message: Message?,
        list: List<*>,
        type: ConversationType,
        onChat: (SalesIQChat?) -> Unit,
        onError: (Int) -> Unit,
    ) {
        val offline = if (type == ConversationType.Chat) AppStatus.Offline else AppStatus.CallOffline
        viewModelScope.launch {
            when {
                offline in getAppStatuses() ->
                    PreChatFormSubmission(chat, message, this@PreChatFormViewModel, type, onChat, list, context, onError).invoke(this)
                type == ConversationType.Chat ->
                    PreChatSubmitCoroutine(chat, message, ChatCallbackLambda(onChat, this@PreChatFormViewModel), list, context, onError)
                message != null ->
                    ChatLaunchCoroutine(chat, this@PreChatFormViewModel, message, onChat, list.filterIsInstance<Message>(), context, onError).invoke(this)
                else -> deliverChat(onChat, null)
            }
        }
    }

    /** Asks the visitor whether to start a new chat; if so the form is submitted as a chat. */
    fun showStartNewChatDialog(
        context: Context,
        chat: SalesIQChat,
        message: Message,
        list: List<Message>,
        onChat: (SalesIQChat?) -> Unit,
        onError: (Int) -> Unit,
    ) {
        viewModelScope.launch { ShowDialogCoroutine(context, this@PreChatFormViewModel, chat, message, list, onError, onChat).invoke() }
    }

    /** The statuses of the services that are enabled, from the operators' availability last fetched. */
    fun getAppStatuses(): List<AppStatus> {
        val preferences = ChatPreferences.getInstance(getApplication())
        return listOfNotNull(
            if (!LiveChatUtil.isChatEnabled()) null
            else if (preferences.getBoolean("is_chat_operators_online", true).data == true) AppStatus.Online else AppStatus.Offline,
            if (!app.chat.flow.ChatFlowController.isCallEnabled()) null
            else if (preferences.getBoolean("is_call_operators_online", true).data == true) AppStatus.CallOnline else AppStatus.CallOffline,
        )
    }

    /** The form has items and the current status of its service is one of [statuses]. */
    fun hasForm(list: List<*>, vararg statuses: AppStatus): Boolean =
        list.isNotEmpty() && getAppStatuses().any { it in statuses }

    /**
     * Fetches again whether operators of [mode]'s service are online, and resets the form to it;
     * [onReset] runs once that is done.
     */
    suspend fun resetConversation(mode: PermissionType, onReset: (() -> Unit)?, isTriggeredChat: Boolean) {
        OperatorAvailabilityRepository.getInstance(getApplication()).fetchAvailability(listOf(mode))
        MainThread.execute { formModeData.value = mode to isTriggeredChat }
        onReset?.invoke()
    }

    /** Shows the form of [status] again with the [error] it got. */
    suspend fun showErrorForm(status: AppStatus, error: SalesIQResult.Error) {
        MainThread.execute { formErrorData.value = status to error.code }
    }

    /** The open chat window now shows the chat [chatId] (the chat of [convId] when it has none yet). */
    fun updateChatId(chatId: String?, convId: String?, reload: Boolean) {
        if (ChatWindowState.isChatWindowVisible()) {
            ChatWindowState.refreshOpenedChat(reload, chatId ?: LiveChatUtil.getChatFromConvID(convId)?.chid)
        }
    }

    suspend fun updateLoading(loading: Boolean) {
        MainThread.execute(NotifyBoolean(loadingData::setValue, loading))
    }

    /** Hands [chat] and whether it was started to [callback] on the main thread. */
    suspend fun invokeWithChat(callback: (Boolean, SalesIQChat?) -> Unit, started: Boolean, chat: SalesIQChat?) {
        MainThread.execute { callback(started, chat) }
    }

    /**
     * Clears loading, waits 6000 ms, then sets loading back on.
     */
    suspend fun TimedLoadingCoroutine() {
        updateLoading(loading = false)
        delay(6000L)
        updateLoading(loading = true)
    }

    /**
     * Creates the conversation for a submitted pre-chat form; chatStartCallback always gets exactly
     * one result on every path that ends here.
     */
    private suspend fun PreChatSubmitCoroutine(
        chat: SalesIQChat,
        chatReopenMessage: Message?,
        chatStartCallback: (Boolean, SalesIQChat?) -> Unit,
        items: List<*>,
        context: Context,
        startChatCallback: (Int) -> Unit
    ) {

        // Without a department id nothing is synced or created, and the callback reports failure with
        // no chat.
        chat.deptid?. let { dept ->

            chatReopenMessage?. let { message ->

                addMessageUseCase.addMessage(message)
            }
            // The conversation is synced before creation so the server request matches local state.
            ConversationProvider.syncConversation(chat)
            val chatCreationResult = chatCreator.createChat(
                acknowledgementKey = chat.convID!!,
                // Without a reopen message, the first question message of the conversation is used
                question = chatReopenMessage?.content ?: run {
                    getMessagesUseCase.getMessages(
                        chat.convID, chat.chid,
                        Message.MessageType.Question
                    ).data?.run {
                        firstOrNull()?.firstOrNull()?.content
                    }.orEmpty()
                },
                departmentId = dept,
                type = ConversationType.Chat,
                conversationOpened = chat.isTriggeredChat.orFalse(),
                suppressInitialMessages = false,
                source = null,
                department = null,
                topicId = AppStyle.getStyleId()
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
                        getApplication<Application>().getString(R.string.prechat_operators_offline)
                    )
                    resetConversation(PermissionType.Chat, null, false)
                }
            }.onFailure { syncError ->
                ConversationProvider.deleteConversation(
                    getApplication<Application>().contentResolver,
                    null,
                    chatId = chat.chid,
                    remove = true,
                    phoneAgentChat = false
                )
                // When the embed is offline, the local conversation is already deleted and a fresh
                // start is attempted instead.
                if (syncError.code == CannotCreateNewConversationAsEmbedIsOffline.INSTANCE.code){
                    resetConversation(
                        PermissionType.Chat,
                        null,
                        chat.isTriggeredChat.orFalse(),
                    )
                    if (hasForm(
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
                            { chatStartCallback(it != null, it) },
                            startChatCallback
                        )
                        // Returning here leaves the callback to the new startChat call, so it is not
                        // reported twice.
                        return
                    }
                } else {
                    showErrorForm(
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

    companion object {
        /** Hands [chat] (or null) to [function] on the main thread. */
        suspend fun deliverChat(function: (SalesIQChat?) -> Unit, chat: SalesIQChat?) {
            MainThread.execute(if (chat != null) NotifyChatCoroutine(function, chat) else NullChatCoroutine(function))
        }
    }
}
