package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.chat.flow.ChatFlowController
import app.conversation.sync.ChatRepository as ConversationsRepository
import app.color.DepartmentHelper
import extensions.toLongSafely
import app.forms.formKeyOf
import app.media.MediaType
import app.preferences.ChatPreferences
import app.preferences2.ChatClock
import app.session.AppStatus
import app.media.CallMode
import app.model.MessageAction
import app.repository.MessagesRepository
import app.repository.UploadJobs
import app.resources2.StringRes
import app.triggers.ActionTriggerModel
import app.triggers.ActiveTrigger
import app.triggers.InitiateTriggerUseCase
import app.triggers.InitiateVTSTriggerUseCase
import app.triggers.TriggerActionType
import app.usecase.AudioCallStateUseCase
import app.session.ChatSessionStore
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import conversation.usecase.ChatCreator
import conversation.usecase.DeleteMessagesUseCase
import conversation.usecase.GetFlowMessageUseCase
import conversation.usecase.GetMessagesUseCase
import conversation.usecase.LeaveAsMissedConversationUseCase
import conversation.usecase.LoadDraftMessageIntoConversationFromFormsUseCase
import conversation.usecase.JoinConversationUseCase
import conversation.usecase.SaveDraftMessageUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.delay
import livechat.ui.view.StringUtils
import debug.DebugInfo
import repository.ChatRepository
import response.OperationResult
import response.ResourceError
import style.AppStyle
import threads.MainThread
import usecases.SyncMessagesUseCase.SyncType

/**
 * The chat screen's view model: the open chat's messages, their sync state and transfer progress,
 * and the steps the screen asks for (send, sync, retry, delete, join, draft, call, bot trigger).
 * It works through the messages repository, the conversations repository and the
 * triggers repository.
 */
class ChatViewModel(application: Application) : AndroidViewModel(application) {
    private val messagesRepository by lazy { MessagesRepository.getInstance(application) }
    private val conversationsRepository by lazy { ConversationsRepository.getInstance(application) }

    /** The [TriggersRepository] for the application held by [MobilistenInitProvider]. */
    val triggersRepository: TriggersRepository by lazy {
        val app = MobilistenInitProvider.e()!!
        TriggersRepository.getInstance(app)
    }

    val initiateCallUseCase by lazy { AudioCallStateUseCase(app.chat.flow.ChatRepository.getInstance()) }
    val initiateTriggerUseCase by lazy { InitiateTriggerUseCase(triggersRepository) }
    val initiateVTSTriggerUseCase by lazy { InitiateVTSTriggerUseCase(triggersRepository) }
    val joinConversationUseCase by lazy { JoinConversationUseCase(conversationsRepository) }
    val saveDraftMessageUseCase by lazy { SaveDraftMessageUseCase(conversationsRepository) }
    val deleteMessagesUseCase by lazy { DeleteMessagesUseCase(messagesRepository.getMessageRepository()) }
    val getMessagesUseCase by lazy { GetMessagesUseCase(application, messagesRepository.getMessageRepository()) }
    val leaveMessageUseCase by lazy { LeaveAsMissedConversationUseCase(conversationsRepository) }
    val loadDraftUseCase by lazy { LoadDraftMessageIntoConversationFromFormsUseCase(conversationsRepository) }
    val chatCreator by lazy { ChatCreator(conversationsRepository) }
    val getFlowMessageUseCase by lazy { GetFlowMessageUseCase(conversationsRepository) }

    /** The message being edited, the unique id of the message being replied to, and the edited message's text before the edit. */
    val currentEditMessage = MutableStateFlow<Message?>(null)
    val replyMessageUId = MutableStateFlow<String?>(null)
    val originalMessageContent = MutableStateFlow<String?>(null)

    /** The edit or reply bar is taken down with the next messages update. */
    var dismissEditReplyLayoutInNextUpdate = false

    /** No message is being edited or replied to any more. */
    fun resetMessageActionState() {
        currentEditMessage.value = null
        replyMessageUId.value = null
        originalMessageContent.value = null
    }

    /** Whether newer messages are left on the server, and whether the oldest message is loaded. */
    data class MessagesSyncData(
        val hasMoreDataAvailableAtBottom: Boolean = false,
        val isAllMessagesReceivedFromTop: Boolean = false,
    )

    val messagesSyncDataMutableStateFlow = MutableStateFlow(MessagesSyncData())
    val messagesSyncDataStateFlow: StateFlow<MessagesSyncData> = messagesSyncDataMutableStateFlow.asStateFlow()

    private val messagesMutableStateFlow = MutableStateFlow<List<Message>>(emptyList())

    /** The open chat's messages, newest first. */
    val messagesStateFlow: StateFlow<List<Message>> = messagesMutableStateFlow.asStateFlow()

    /** The ids of the messages shown as being typed. */
    private val typingMessageIds = MutableStateFlow<Set<String>>(emptySet())

    private val messageDataTransferProgressMutableStateFlow = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** Upload progress (percent) of the open chat's messages, by message id. */
    val messageDataTransferProgressStateFlow: StateFlow<Map<String, Int>> = messageDataTransferProgressMutableStateFlow.asStateFlow()

    /** Whether the screen waits for the server to open (or reopen) the chat; null before it was ever set. */
    var isChatOpeningApiInProgress: Boolean? = null
        private set

    fun setChatOpeningApiInProgress(inProgress: Boolean) {
        isChatOpeningApiInProgress = inProgress
    }

    /** Whether the first transcript sync has been answered. */
    var isInitialTranscriptCallCompleted = false
        private set

    private var messagesReceivedAfterFirstApi = false

    /** Whether the chat has messages since the first transcript sync was answered. */
    fun isMessagesReceivedAfterFirstApi(): Boolean = messagesReceivedAfterFirstApi

    /** The form question the visitor is answering now, if any. */
    val currentFormMessage: Form.Message?
        get() = ChatSessionStore.getOrCreateInstance().formMessage

    private var currentChatId: String? = null
    private var currentConversationId: String? = null
    private var messagesJob: Job? = null

    /**
     * The screen now shows the chat [chatId] (conversation [conversationId]): its messages, sync
     * state and upload progress are followed from the messages repository.
     */
    fun setAndRefreshCurrentConversationData(conversationId: String?, chatId: String?) {
        currentConversationId = conversationId
        if (chatId == null || (chatId == currentChatId && messagesJob?.isActive == true)) return
        currentChatId = chatId
        messagesJob?.cancel()
        messageDataTransferProgressMutableStateFlow.value = emptyMap()
        messagesJob = viewModelScope.launch(Dispatchers.IO) {
            launch {
                messagesRepository.getLocalMessages(chatId).data?.combine(typingMessageIds) { messages, typing ->
                    // Newest first: the screen's list is laid out from the bottom (reverse layout).
                    messages.map { if (it.id in typing) it.copy(isTyping = true) else it }.asReversed()
                }?.collect {
                    messagesMutableStateFlow.value = it
                    if (isInitialTranscriptCallCompleted && it.isNotEmpty()) messagesReceivedAfterFirstApi = true
                }
            }
            launch {
                messagesRepository.getMessagesFlow(chatId).collect { progress ->
                    (progress as? List<*>)?.filterIsInstance<MessageProgress>()?.let { list ->
                        messageDataTransferProgressMutableStateFlow.update { it + list.associate { p -> p.messageId to p.progress } }
                    }
                }
            }
            messagesRepository.getMessageSyncData(chatId).data?.let { applySyncData(null, it) }
        }
    }

    /** Stores [messages] in the chat's messages. */
    suspend fun addMessages(messages: List<Message>, updateProgress: Boolean) = withContext(Dispatchers.IO) {
        messages.forEach { messagesRepository.saveMessage(it, updateProgress) }
    }

    /** Stores [message] as it came, with no typing shown. */
    suspend fun syncMessage(message: Message) {
        addMessages(listOf(message), false)
    }

    /** Shows the message [messageId] of [chatId] as being typed, or no longer. */
    fun updateMessageTypingStatus(chatId: String?, messageId: String, isTyping: Boolean = false) {
        typingMessageIds.update { if (isTyping) it + messageId else it - messageId }
    }

    /*
     * Shows [chatMessages] one after another as being typed.
     *
     * The messages are added first; then each message is marked as typing, kept so for its own typing
     * delay (or [defaultTypingDelay]), in seconds, and unmarked again. When [defaultTypingDelay] is
     * null the messages are synced instead.
     */
    suspend fun runMessageTyping(
        defaultTypingDelay: Long?,
        chatMessages: List<Message>,
    ) {
        if (defaultTypingDelay == null) {
            for (message in chatMessages) {
                this.syncMessage(message)
            }
            return
        }
        // Messages are added before any typing mark is set, so each one already exists in the list
        // when its typing status is updated.
        addMessages(chatMessages, true)
        for (message in chatMessages) {
            updateMessageTypingStatus(message.chatId, message.id, true)
            // The per-message delay is given in seconds and converted to milliseconds; for example, a
            // typingDelay of 3 gives delay(3000). A message without meta or without its own delay uses
            // defaultTypingDelay.
            val typingDelay = 1000L * (message.meta?.typingDelay ?: defaultTypingDelay)
            delay(typingDelay)
            // The typing flag is cleared only after this message's delay ends, so the messages show as
            // typing one at a time, in list order.
            updateMessageTypingStatus(message.chatId, message.id)
        }
    }

    /** Stores [message] in the chat's messages. */
    suspend fun addMessage(message: Message) = withContext(Dispatchers.IO) { messagesRepository.saveMessage(message, false) }

    fun addMessageBlocking(message: Message) = runBlocking { addMessage(message) }

    /**
     * Stores [message] before it returns (a new chat's question is read back right after); [onAdded] runs on the
     * main thread afterwards when [scrollToBottom] is set.
     */
    fun addMessageAsync(message: Message, scrollToBottom: Boolean, onAdded: (() -> Unit)? = null) {
        addMessageBlocking(message)
        if (scrollToBottom) onAdded?.let { viewModelScope.launch { MainThread.execute { it() } } }
    }

    /** The chat's stored question, the message that opened it. */
    suspend fun getQuestion(chatId: String?): Message? = withContext(Dispatchers.IO) {
        getMessagesUseCase.getMessages(null, chatId, Message.MessageType.Question).data?.firstOrNull()?.firstOrNull()
    }

    fun getQuestionBlocking(chatId: String?): Message? = runBlocking { getQuestion(chatId) }

    suspend fun getFirstMessage(acknowledgementKey: String?, chatId: String?): Message? =
        messagesRepository.getMessage(chatId ?: acknowledgementKey, null, Message.MessagePosition.Top).data

    suspend fun getLastMessage(acknowledgementKey: String?, chatId: String?): Message? =
        messagesRepository.getLastMessage(acknowledgementKey, chatId, false).data

    /** Where the message with [uniqueId] (or [messageId]) stands in [messagesStateFlow]; -1 when it is not loaded. */
    fun getMessagePositionUID(uniqueId: String?): Int = messagesStateFlow.value.indexOfFirst { it.uniqueID == uniqueId }

    fun getMessagePositionById(messageId: String?): Int = messagesStateFlow.value.indexOfFirst { it.id == messageId }

    /** Keeps [extras] for the open chat's message [messageId]. */
    fun updateMessageExtras(messageId: String?, extras: Message.Extras?) {
        val chatId = currentChatId ?: return
        viewModelScope.launch { messagesRepository.updateMessageExtras(chatId, messageId, extras) }
    }

    /** Leaves the chat's question as a message for the department: the conversation is missed. */
    fun leaveAsMissedConversation(chatId: String?, acknowledgementKey: String?, departmentId: String, question: String?, source: String?) {
        viewModelScope.launch {
            val result = leaveMessageUseCase.startChat(chatId, acknowledgementKey, departmentId, question, source)
            // As after a pre-chat form's left message: the open window shows the missed chat under its new id.
            if (result.isSuccess && app.preferences2.ChatWindowState.isChatWindowVisible()) {
                app.preferences2.ChatWindowState.refreshOpenedChat(true, result.data?.chatId)
            }
        }
    }

    /** Puts the open form field's value back as the open chat's draft. */
    fun loadDraftIntoConversationAsync() {
        val chatId = currentChatId ?: return
        viewModelScope.launch { loadDraftUseCase.addChat(chatId) }
    }

    /** Sends [messages] in one request. */
    fun sendAllAsSingleMessage(acknowledgementKey: String?, chatId: String?, conversationId: String, messages: List<Message>) {
        viewModelScope.launch { messagesRepository.sendMessages(acknowledgementKey, chatId, conversationId, messages, null) }
    }

    /**
     * Sends [content] as a message of [messageType] in the chat; a new message is stored first. While
     * a message is being edited, [content] goes out as its new text instead; while one is replied
     * to, the new message carries it. Either bar goes with the next messages update.
     */
    fun sendMessage(
        acknowledgementKey: String?,
        chatId: String?,
        conversationId: String,
        content: String?,
        messageType: Message.MessageType,
        messageId: String,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        respondedMessage: Message.RespondedMessage? = null,
    ) {
        val edited = currentEditMessage.value
        val repliedTo = replyMessageUId.value?.let { uid -> messagesStateFlow.value.firstOrNull { it.uniqueID == uid } }
        val reply = respondedMessage ?: repliedTo?.let { Message.RespondedMessage(it.messageType, it.id, it.content, it.uniqueID) }
        if (edited != null || repliedTo != null) dismissEditReplyLayoutInNextUpdate = true
        viewModelScope.launch {
            if (edited != null) messagesRepository.saveMessage(edited.copy(content = content, isEdited = true), false)
            messagesRepository.sendMessage(
                acknowledgementKey, chatId, conversationId, edited?.id ?: messageId, edited?.uniqueID ?: messageId.takeIf { repliedTo != null },
                content, messageType, attachment, extras, reply, null, null, edited != null, repliedTo != null,
            )
        }
    }

    /**
     * Syncs the chat's transcript with the server ([type] says which part); [callback] gets
     * whether it succeeded, and the sync state follows the server's answer.
     */
    fun syncMessagesTranscript(
        convId: String?,
        visitorId: String?,
        chatId: String,
        rChatId: String? = null,
        fromTime: Long? = null,
        toTime: Long? = null,
        messageUID: String? = null,
        isJourneyChat: Boolean = false,
        type: SyncType = SyncType.Bottom,
        callback: ((Boolean) -> Unit)? = null,
    ) {
        viewModelScope.launch {
            val result = messagesRepository.syncMessages(
                convId, visitorId, chatId, rChatId, messageUID, fromTime, toTime, isJourneyChat, type, true, false,
            )
            MainThread.execute {
                isInitialTranscriptCallCompleted = true
                if (messagesStateFlow.value.isNotEmpty()) messagesReceivedAfterFirstApi = true
                if (result.isSuccess) applySyncData(callback, result.data) else notifyFalse(callback)
            }
        }
    }

    /** Sends the stored message again; [callback] gets what the retry answered (true for a large file). */
    fun retrySendingMessage(message: Message, callback: (Boolean) -> Unit) {
        val chatId = message.chatId ?: return
        viewModelScope.launch {
            val result = messagesRepository.z(chatId, message.id)
            MainThread.execute { callback(result.data == true) }
        }
    }

    /** Deletes the chat's messages of [type] from the device. */
    fun deleteMessage(chatId: String, type: Message.MessageType) {
        viewModelScope.launch(Dispatchers.IO) { deleteMessagesUseCase.deleteMessages(chatId, type) }
    }

    /** Deletes the message [messageId] of the conversation on the server and then on the device. */
    fun deleteMessageFromRemote(conversationId: String, chatId: String, messageId: String) {
        viewModelScope.launch {
            if (messagesRepository.deleteMessage(conversationId, messageId).isSuccess) {
                messagesRepository.deleteMessage(chatId, messageId, false)
            }
        }
    }

    /** Deletes the chat's rated feedback cards whose time to be shown has passed. */
    fun deleteFeedbackCardsIfExpired(chatId: String) {
        viewModelScope.launch { messagesRepository.deleteFeedbackMessages(chatId, false) }
    }

    /** Stops the upload of the message [messageId] of [chatId]; the message is left failed. */
    fun cancelMessageTransfer(chatId: String, messageId: String) {
        UploadJobs.jobs.remove("${chatId}_$messageId")?.cancel()
        viewModelScope.launch { messagesRepository.updateMessageStatus(chatId, messageId, Message.MessageStatus.Failure) }
    }

    /** [callback] gets whether a new chat is refused: multiple chats are disabled and another chat is open. */
    fun isMultipleChatRestrictedAsync(callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val restricted = withContext(Dispatchers.IO) {
                LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.hasOtherOpenChat(currentChatId)
            }
            callback(restricted)
        }
    }

    /** Tells the server the visitor read [messageId]. */
    fun readMessage(conversationId: String, messageId: String?) {
        messageId ?: return
        viewModelScope.launch { messagesRepository.readMessage(conversationId, messageId) }
    }

    fun isActionEnabled(action: MessageAction): Boolean = messagesRepository.isActionEnabled(action).data == true

    /** Joins the conversation [visitorId] of chat [chatId]. */
    fun join(chatId: String, visitorId: String) {
        viewModelScope.launch { joinConversationUseCase.loadConversation(chatId, visitorId) }
    }

    /** Keeps [draft] as the open chat's draft (the screen saves it as it closes: the save outlives this model). */
    fun saveDraft(draft: String?) {
        val chatId = currentChatId ?: return
        scopes.AppScopes.getScope().launch { saveDraftMessageUseCase.updateDraft(chatId, draft.orEmpty()) }
    }

    /** Starts a call in [chat] once the chat flow allows it. */
    fun startCall(context: Context, chat: SalesIQChat) {
        viewModelScope.launch { runCallCheck(chat, context) }
    }

    /**
     * Asks the server to run the bot trigger of [actionType] in the conversation [conversationId];
     * [botId] names the trigger, [actionName] is its custom action.
     */
    suspend fun initiateTriggerApi(
        actionType: TriggerActionType,
        conversationId: String,
        botId: String?,
        language: String?,
        actionName: String?,
        hasCustomChatId: Boolean,
        shouldUseTriggerCache: Boolean,
        ignoreDelay: Boolean,
        isWidgetInteraction: Boolean,
    ): SalesIQResult<ActionTriggerModel?> =
        initiateTriggerUseCase.sendTrigger(
            actionType = actionType,
            topicId = conversationId,
            triggerId = botId,
            text = null,
            actionValue = actionName,
            trigger = null,
            isHidden = false,
        )

    /*
     * Starts the VTS trigger.
     *
     * Resolves the bot from [triggerId]:
     *   - `triggerId` set -> looks up the bot via [UTSUtil.getBot] with type `custom_actions`.
     *   - otherwise -> looks up the widget-interaction bot (type `widget_interaction`).
     * Without a bot id a failure result is returned. Otherwise the VTS trigger use case is run with
     * the bot id; on success the start-chat callback is invoked, on failure the failure callback is
     * invoked and the acknowledgement key is cleared. In every case [ChatRepository] is told that the
     * request for [interactionType] has finished.
     */
    private suspend fun runVtsTrigger(
        triggerId: String?,
        interactionType: String,
        isEndUserInitiated: Boolean,
        isAuthenticated: Boolean,
    ): Result<ActiveTrigger?> {
        val botId =
            if (StringUtils.isNotNullOrEmpty(triggerId)) {
                UTSUtil.getBot("custom_actions", triggerId)
            } else {
                UTSUtil.getBot("widget_interaction", null)
            }?.id ?: run {
                ChatRepository.finishRequest(interactionType)
                return Result.failure(Result.Error(ResourceError.BOT_NOT_FOUND.message, ResourceError.BOT_NOT_FOUND.code))
            }
        return initiateVTSTriggerUseCase.processTrigger(
            null,
            JsonObject().apply { addProperty("event", interactionType); addProperty("trigger_id", botId) }.toString(),
            isEndUserInitiated,
            !isAuthenticated,
        ).also { result ->
            if (result.isSuccess) {
                invokeStartChatCallback(interactionType)
            }
            if (result.isSuccess.not()) {
                val serverErr = result.error as Result.Error
                invokeStartChatCallbackFailure(interactionType, serverErr)
                // The acknowledgement key is cleared only on failure; on success it keeps its value.
                currentConversationId = null
            }
            // This runs after both the success branch and the failure branch, so the request is
            // finished exactly once on every path that reaches the use case.
            ChatRepository.finishRequest(interactionType)
        }
    }

    /*
     * Checks [ticket] through [ChatFlowController] before a call is started.
     *
     * Does nothing when the chat has no visitor id. When the check succeeds, the initiate-call use case
     * is run with the chat's visitor id and attender name. When the check fails, the chat validity
     * message is shown.
     */
    private suspend fun runCallCheck(
        ticket: SalesIQChat,
        context: Context,
    ) {
        if (ticket.visitorid == null) return
        val checkResult =
            ChatFlowController.prepareChat(
                context,
                ticket,
                false,
            )
        if (checkResult.isSuccess) {
            initiateCallUseCase.updateAudioCallState(
                ticket.visitorid!!,
                ticket.attenderName.orEmpty(),
                CallMode.Audio,
            )
        }
        if (!checkResult.isSuccess) {
            val error = checkResult.error
            if (error is SalesIQError) {
                // Errors of other types end the call check without showing any message.
                ChatFlowController.showMessage((getApplication<Application>().getString(StringRes.chat_validity_error)))
            }
        }
    }

    /*
     * Reports success to [callback] and, when [syncData] is present, copies its data availability
     * flags for the bottom and the top of the message list into [messagesSyncDataMutableStateFlow].
     */
    private fun applySyncData(
        callback: ((Boolean) -> Unit)?,
        syncData: MessageSyncData?,
    ) {
        // The callback reports true even when syncData is null and the state flow is left unchanged.
        callback?.invoke(true)
        syncData?.let {
            messagesSyncDataMutableStateFlow.value =
                messagesSyncDataMutableStateFlow.value.copy(
                    it.hasMoreData,
                    it.isAllTopMessagesLoaded,
                )
        }
    }

    /**
     * Reports failure to the callback; when the callback is null, nothing happens.
     */
    private fun notifyFalse(callback: ((Boolean) -> Unit)?) {
        callback?.invoke(false)
    }

    // Forms: the department's form runs as questions in the chat before the conversation opens.

    /**
     * The form shown now for chats of the department [departmentId]: the online form while its
     * operators are online, else the offline one (the channel's operators stand in for a department
     * not known); null when there is none to run.
     */
    fun getCurrentForm(departmentId: String?): Form.Message? =
        ChatSessionStore.getOrCreateInstance().forms?.get(formKeyOf(appStatusOf(departmentId)))

    /** Whether [departmentId]'s operators are online (with no department, the channel's), which picks the form. */
    private fun appStatusOf(departmentId: String?): AppStatus {
        val online = DepartmentHelper.getDepartment(departmentId)?.isOnline
            ?: (ChatPreferences.getInstance(getApplication()).getBoolean("is_chat_operators_online", true).data == true)
        return if (online) AppStatus.Online else AppStatus.Offline
    }

    /** Whether the form of [departmentId]'s chats has no question left: none is running and none is to run. */
    fun isAllFormMessagesReceived(departmentId: String?): Boolean =
        currentFormMessage == null && getCurrentForm(departmentId) == null

    /**
     * As [isAllFormMessagesReceived] for a triggered chat: such a chat goes to online departments
     * only, so the online form is the one to run.
     */
    fun isAllFormMessagesReceivedForTrigger(departmentId: String?): Boolean =
        currentFormMessage == null && ChatSessionStore.getOrCreateInstance().forms?.get(formKeyOf(AppStatus.Online)) == null

    /** Shows [formMessage], the form's question, in [chat]; [onAdded] runs on the main thread afterwards. */
    fun addFormMessageAsync(chat: SalesIQChat, formMessage: Form.Message, scrollToBottom: Boolean, onAdded: () -> Unit) {
        viewModelScope.launch {
            addMessage(messagesRepository.createFormMessage(chat, ChatClock.now(), formMessage))
            MainThread.execute { onAdded() }
        }
    }

    /** Shows the form of [chat]'s department in the chat as one inline form, when there is one. */
    fun addInlineFormMessageAsync(chat: SalesIQChat) {
        val form = getCurrentForm(chat.deptid) ?: return
        // The status the form is answered for: once it is done, the chat's department must have it.
        app.session.ChatSession.getInstance(getApplication()).putValue(app.preferences.PreferenceKey.OngoingConversationContextAppStatus, appStatusOf(chat.deptid).name, true)
        viewModelScope.launch {
            val message = messagesRepository.createFormMessage(chat, ChatClock.now(), form)
            addMessage(
                message.copy(
                    messageType = Message.MessageType.InlineForm,
                    meta = (message.meta ?: Message.Meta()).copy(isInlineForm = true),
                )
            )
        }
    }

    /**
     * Sends the visitor's question [message] of [chat] as the first answer to the form; the server
     * answers with the form's first question, shown in the chat. [callback] gets whether it was sent.
     */
    fun sendPreChatFormQuestionAsync(chat: SalesIQChat?, message: Message, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            val acknowledgementKey = chat?.convID
            val result = if (acknowledgementKey == null || message.content == null) {
                Result.failure<Unit>(Throwable("No chat or question for the form"))
            } else {
                messagesRepository.sendOngoingFormMessage(
                    acknowledgementKey, chat.chid ?: acknowledgementKey, message.content, message.id,
                    message.messageType, false, false, false,
                )
            }
            MainThread.execute { runSuspend(callback, result) }
        }
    }

    // Conversations: opening the chat on the server, and the host app's start-chat result.

    /** Opens the open chat's conversation in the department [departmentId], which the chat now goes to. */
    fun initiateChat(departmentId: String?) {
        val chat = LiveChatUtil.getChatWithAnyId(currentConversationId ?: currentChatId) ?: return
        val department = DepartmentHelper.getDepartment(departmentId)
        chat.deptid = departmentId
        department?.name?.let { chat.departmentName = it }
        ConversationsDbHelper.syncConversation(chat)
        startNewConversation(chat.convID, departmentId ?: return, chat.status, chat.attenderEmail, chat.attenderId, chat.isBotAttender)
    }

    /**
     * Opens the conversation of the chat [acknowledgementKey] on the server in [departmentId], with
     * its stored question. A chat already taken by an attender (status 5, or an attender's id or
     * email) is opened as such, and a bot that attends has its greeting already in the chat. The
     * screen then follows the chat under the id the server gave it, and the host app's start-chat
     * request gets the chat, or the server's error.
     */
    fun startNewConversation(
        acknowledgementKey: String?,
        departmentId: String,
        status: Int,
        attenderEmail: String?,
        attenderId: String?,
        isBotAttender: Boolean,
    ) {
        acknowledgementKey ?: return
        setChatOpeningApiInProgress(true)
        viewModelScope.launch {
            val result = chatCreator.createChat(
                acknowledgementKey = acknowledgementKey,
                question = getMessagesUseCase.getMessages(acknowledgementKey, LiveChatUtil.getChatFromConvID(acknowledgementKey)?.chid, Message.MessageType.Question)
                    .data?.firstOrNull()?.firstOrNull()?.content,
                departmentId = departmentId,
                type = MediaType.Chat,
                conversationOpened = status == 5 || !attenderId.isNullOrEmpty() || !attenderEmail.isNullOrEmpty(),
                suppressInitialMessages = isBotAttender,
                source = null,
                department = null,
                topicId = AppStyle.getStyleId(),
            )
            if (result.isSuccess) {
                val chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
                MainThread.execute { setAndRefreshCurrentConversationData(acknowledgementKey, chat?.chid) }
                invokeStartChatCallback(acknowledgementKey)
            } else {
                val error = result.error
                ChatRepository.setChatResult(
                    acknowledgementKey,
                    OperationResult.failure(ResourceError.Generic((error as? SalesIQResult.Error)?.code ?: -1, error?.message)),
                )
            }
            MainThread.execute { setChatOpeningApiInProgress(false) }
        }
    }

    /** Gives the host app's start-chat request for [chatId] the chat it started. */
    fun invokeStartChatCallbackAsync(chatId: String) {
        viewModelScope.launch(Dispatchers.IO) { invokeStartChatCallback(chatId) }
    }

    private suspend fun invokeStartChatCallback(chatId: String) = updateChatWithAnyId(chatId)

    /** Gives the host app's start-chat request [chatId] the server's [error]. */
    private fun invokeStartChatCallbackFailure(chatId: String, error: SalesIQResult.Error) =
        ChatRepository.setChatResult(chatId, OperationResult.failure(ResourceError.Generic(error.code ?: -1, error.message)))

    /*
     * Looks up the stored chat for [chatId] under any of its ids and passes the chat, or a
     * not-found error when there is none, to [ChatRepository].
     */
    private suspend fun updateChatWithAnyId(chatId: String) {
        val chat = LiveChatUtil.getChatWithAnyId(chatId)
        val viewed: OperationResult =
            if (chat != null) {
                OperationResult.success(chat)
            } else {
                OperationResult.failure(
                    ResourceError.CHAT_NOT_FOUND,
                )
            }
        // The result is stored under the chatId that was passed in, even when the chat was found under
        // one of its other ids.
        ChatRepository.setChatResult(chatId, viewed)
    }

    /*
     * Invokes the caller's boolean completion callback with the success state of [result].
     * When [onStartChatCallback] is null nothing else is done.
     */
    private fun runSuspend(
        onStartChatCallback: ((Boolean) -> Unit)?,
        result: Result<*>,
    ) {
        // Only the success flag of result is reported; its value and error are dropped.
        onStartChatCallback?.invoke(result.isSuccess)
    }

    /** The waiting text of the chat [chatId] for [type], as the channel sets it; null without a chat. */
    fun getStatusMessage(chatId: String?, type: GetFlowMessageUseCase.WaitType): String? =
        chatId?.let { getFlowMessageUseCase.getWaitingMessage(it, type).data as String? }

    /** Hands the open chat's newest message from an operator or bot (none from the visitor) to [callback], on the main thread. */
    fun getLastOperatorMessage(callback: (Message) -> Unit) {
        val chatId = currentChatId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val visitorId = ChatPreferences.getInstance(getApplication()).getVisitorWmsId()
            val message = messagesRepository.getLocalMessages(chatId).data?.firstOrNull()?.lastOrNull {
                val sender = it.sender
                it.messageType != Message.MessageType.Question && it.messageType != Message.MessageType.InfoMessage &&
                    sender != null && !sender.startsWith("visitor_") && sender != visitorId
            } ?: return@launch
            MainThread.execute { notifyMessage(callback, message) }
        }
    }

    /*
     * Hands [message] to [startChat].
     */
    private fun notifyMessage(
        startChat: (Message) -> Unit,
        message: Message,
    ) {
        // The message is passed through unchanged.
        startChat.invoke(message)
    }

    /** Keeps [info] in the log for debugging. */
    fun logDebugInfo(info: DebugInfo) {
        LiveChatUtil.log(info.message)
    }

    /** Stores [status] for the message [messageId] of [chatId] (e.g. failed after the server refused it). */
    fun updateMessageStatus(chatId: String?, messageId: String?, status: Message.MessageStatus) {
        viewModelScope.launch { messagesRepository.updateMessageStatus(chatId, messageId, status) }
    }

    /** Deletes the message [messageId] of [chatId] from the device; [includeChained] also its chained messages. */
    fun deleteMessage(chatId: String?, messageId: String?, includeChained: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) { messagesRepository.deleteMessage(chatId, messageId, includeChained) }
    }
    /**
     * Sends [text] as the visitor's answer to the running form (context) of chat [chatId]: [onStart]
     * runs before it is sent, [onComplete] on the main thread once the server has answered, sent or not.
     */
    fun sendContextMessage(chatId: String, text: String, messageType: Message.MessageType?, onStart: () -> Unit, onComplete: () -> Unit) {
        onStart()
        viewModelScope.launch {
            val result = messagesRepository.sendOngoingFormMessage(
                LiveChatUtil.getChatWithAnyId(chatId)?.convID ?: chatId, chatId, text, app.preferences2.ChatClock.now().toString(),
                messageType ?: Message.MessageType.Text, false, false, false,
            )
            if (!result.isSuccess) {
                LiveChatUtil.log("Context message not sent: " + result.error)
            }
            // The answer completed the form: the chat's conversation opens in the department the form gave it,
            // or, as the screen does (onChatSelected), the question is left as a message when that department is
            // offline and the channel waits for operators.
            if (currentFormMessage == null && !LiveChatUtil.isFormContextStarted()) {
                LiveChatUtil.getChatWithAnyId(chatId)?.let {
                    val departmentId = it.deptid
                    if (departmentId != null && DepartmentHelper.getDepartment(departmentId)?.isOnline == false &&
                        LiveChatUtil.getChatWaitingTime().toLongSafely() > 0L
                    ) {
                        leaveAsMissedConversation(it.chid, it.convID, departmentId, it.question ?: "", AppStyle.getVisitorId())
                    } else {
                        initiateChat(departmentId)
                    }
                }
            }
            MainThread.execute { onComplete() }
        }
    }
}
