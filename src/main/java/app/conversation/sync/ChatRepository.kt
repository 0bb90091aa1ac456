/*
 * Keeps the local conversations table and message store in step with the conversation endpoints:
 * it opens, joins and leaves messages through the remote data source, then writes each returned
 * conversation into the conversations content provider and updates its messages. Opening and
 * leave-message handling both run under the shared conversation mutex; openConversation passes its
 * response to handleConversationResponseInternal while still holding that lock. An open is only
 * sent while VisitRequestStore holds no ongoing add-visit request id, and that id is cleared on
 * both exit paths. The companion holds one lazily created instance plus static helpers that read
 * chat preferences through the init provider's application.
 */
package app.conversation.sync

import android.app.Application
import android.content.ContentValues
import app.availability.OperatorAvailabilityRepository
import app.auth.AccessTokenStore
import app.callconfig.CallConfiguration
import app.calls.CallListener
import app.chat.flow.ChatFlowController
import app.contract.ChatRepositoryEntry
import scopes.AppScopes
import app.errors.ErrorCode
import app.events.SessionEvent
import app.extensions.fromJsonOrNull
import app.extensions.isGreaterThan
import app.extensions.isNotNull
import app.extensions.isNotNullOrEmpty
import app.extensions.isNull
import app.extensions.orZero
import app.extensions.stringOrNull
import app.extensions.toIntOrDefault
import app.extensions.toIntOrZero
import app.extensions.toJsonArrayOrNull
import app.extensions.toJsonObjectOrNull
import app.extensions.toLongOrZero
import app.formatting.WaitingMessageFormatter
import app.resources2.SettingsModel
import app.logging.SessionEventsRemoteDataSource
import app.mappers.toMessageEntity
import app.media.MediaType
import app.preferencekeys.feature
import app.preferences.ChatPreferences
import app.preferences2.ChatClock
import app.preferences2.ChatWindowState
import app.remote.ConversationsRemoteDataSource
import app.repository.MessageRepository
import app.repository.MessagesRepository
import app.resources2.R
import app.services.ServiceType
import app.session.ChatSessionStore
import app.sessionkeys.ChatSessionKey
import conversation.usecase.GetFlowMessageUseCase as ConversationStatus
import app.triggers.TriggerEvent
import app.visits.VisitRequestStore
import app.wms.WmsStatus
import app.wmsconnection.WmsConnector
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.map
import com.zoho.livechat.android.modules.common.result.toSalesIQResult
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.provider.SalesIQContract
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import java.text.DecimalFormat

/**
 * Repository that stores data from the conversation API responses and updates the conversations and messages tables.
 */
class ChatRepository private constructor(private val application: Application) : ChatRepositoryEntry {

    /**
     * Each collaborator below is created lazily on first use, so building the singleton does no
     * work until a method needs that source or repository.
     */
    private val conversationsRemoteDataSource: ConversationsRemoteDataSource by lazy { ConversationsRemoteDataSource() }

    private val sessionEventsRemoteDataSource: SessionEventsRemoteDataSource by lazy { SessionEventsRemoteDataSource() }

    /**
     * Shares the application-wide availability repository rather than creating a private one.
     */
    private val operatorAvailabilityRepository: OperatorAvailabilityRepository by lazy {
        OperatorAvailabilityRepository.getInstance(application)
    }

    private val localDataSource: ConversationsLocalDataSource by lazy { ConversationsLocalDataSource() }

    private val chatPreferences: ChatPreferences by lazy { ChatPreferences.getInstance(application) }

    private val messageRepository: MessageRepository by lazy { MessageRepository() }

    private val messagesRepository: MessagesRepository by lazy { MessagesRepository.getInstance(application) }

    private val triggersRepository: TriggersRepository by lazy { TriggersRepository.getInstance(application) }

    /**
     * Read through getOrCreateInstance on every access rather than cached, so each use sees
     * whatever session store is current at that moment.
     */
    private val chatSessionStore: ChatSessionStore
        get() = ChatSessionStore.getOrCreateInstance()

    /**
     * Taken from SettingsModel on every access, so this class and the rest of the module serialize
     * with the same configured Gson.
     */
    private val gson: Gson
        get() = SettingsModel.getGson()

    /**
     * Removes the ongoing-conversation context entries only when the given key equals the stored
     * acknowledgement key; the comparison is plain equality on nullable strings, so a null key
     * matches when nothing is stored, and the removals then run on absent entries.
     */
    private fun clearOngoingContextIfMatches(acknowledgementKey: String?) {
        val acknowledgementKeyPreference = ChatSessionKey.OngoingConversationContextAcknowledgementKey
        if (acknowledgementKey == chatPreferences.getString(acknowledgementKeyPreference.feature).data) {
            LiveChatUtil.log("Clearing Ongoing Context Data")
            chatPreferences.remove(acknowledgementKeyPreference.feature)
            chatPreferences.remove(ChatSessionKey.OngoingConversationContextRequestedMessages.feature)
            chatPreferences.remove(ChatSessionKey.OngoingConversationContextAppStatus.feature)
            chatPreferences.remove(ChatSessionKey.IsOngoingConversationContextAutoReplyOn.feature)
            chatPreferences.remove(ChatSessionKey.IsCampaignSuggestionsSubscribed.feature)
        }
    }

    /**
     * Builds one content-provider delete from an optional list of statuses to keep and optional
     * chat or visitor id filters, then removes the related messages unless deleteMessageInfo is
     * false. It returns the row count reported by the delete. For example, status = [1, 6, 5, 7]
     * with no ids gives the selection "(STATUS != ? AND STATUS != ? AND STATUS != ? AND STATUS !=
     * ?)" with the arguments "1", "6", "5", "7".
     */
    private suspend fun deleteConversations(
        chatId: String? = null,
        visitorId: String? = null,
        deleteMessageInfo: Boolean = true,
        status: Array<Int> = arrayOf()
    ): Int {
        // The chat and visitor ids are gathered before the delete because once the rows are gone
        // they can no longer be read to find their messages.
        val chatPairs = ArrayList<Pair<String?, String?>>()

        // Only a delete with no id filters that also drops messages needs this list; it selects
        // every row whose status is not 1, 5, 6 or 7.
        if (deleteMessageInfo && chatId.isNull() && visitorId.isNull()) {
            queryConversationsIntoList("SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS != '1' AND STATUS != '5' AND STATUS != '6' AND STATUS != '7')", chatPairs)
        }
        // The selection is the joined status clause followed by the id clause; an empty string
        // results when neither is given.
        val deletedCount = application.contentResolver.delete(
            SalesIQContract.Conversations.CONTENT_URI,
            (if (status.isEmpty()) "" else "(" + status.joinToString(" AND ") { "STATUS != ?" } + ")") + (
                    when {
                        chatId.isNotNull() && visitorId.isNotNull() -> "(CHATID =? OR VISITORID =? )"
                        chatId.isNotNull() -> "(CHATID =?)"
                        visitorId.isNotNull() -> "(VISITORID =?)"
                        else -> ""
                    }
                    ),
            when {
                // Each branch supplies arguments in the same order as the placeholders above, with
                // the status values first and the ids after, so any change to the selection must
                // keep both in step.
                status.isNotEmpty() && chatId.isNull() && visitorId.isNull() -> status.map { it.toString() }.toTypedArray()
                chatId != null && visitorId != null && status.isNotEmpty() -> ((status.map { it.toString() }) + chatId + visitorId).toTypedArray()
                chatId != null && visitorId != null -> arrayOf(chatId, visitorId)
                chatId != null -> arrayOf(chatId)
                visitorId != null && visitorId.isNotNull() -> arrayOf(visitorId)
                else -> null
            }
        )

        // With deleteMessageInfo false only the conversation rows are removed and their messages
        // stay.
        if (!deleteMessageInfo) {
            return deletedCount
        }
        // When ids were given, messages are removed only if a chat id is present; a visitor id
        // alone deletes conversation rows but leaves their messages.
        if (chatId.isNotNull() || visitorId.isNotNull()) {
            if (chatId != null) {
                messagesRepository.deleteMessages(chatId, visitorId)
            }
            return deletedCount
        }
        // Pairs whose chat id column was null are skipped, because deleteMessages is keyed by chat
        // id.
        chatPairs.forEach {
            it.first?.let { pairChatId -> messagesRepository.deleteMessages(pairChatId, it.second) }
        }
        return deletedCount
    }

    /**
     * Appends one (CHATID, VISITORID) pair per result row to the caller's list and closes the
     * cursor afterwards; an empty result adds nothing.
     */
    private fun queryConversationsIntoList(query: String, chatPairs: ArrayList<Pair<String?, String?>>) {
        val cursor = ConversationsDbHelper.executeRawQuery(query)
        // The cursor is placed on the first row before the count check, so the do-while reads that
        // row before moveToNext advances.
        cursor.moveToFirst()
        if (cursor.count.isGreaterThan(0)) {
            do {
                chatPairs.add(Pair(cursor.getString(cursor.getColumnIndexOrThrow("CHATID")), cursor.getString(cursor.getColumnIndexOrThrow("VISITORID"))))
            } while (cursor.moveToNext())
        }
        cursor.close()
    }

    /**
     * Returns the names of the values that are null or empty, joined for an error message.
     */
    private fun joinPairNamesForError(
        nullableValues: List<Pair<Any?, String>>
    ): String {
        // A value counts as missing when it is null or its string form is empty. For example,
        // [(null, "screenName"), ("abc", "appId"), ("", "sessionId")] gives "screenName,
        // sessionId."; when nothing is missing the result is just ".".
        return nullableValues
            .filter { it.first.isNull() || it.first.toString().isEmpty() }
            .joinToString(", ") { it.second }
            .plus(".")
    }

    /**
     * Fetches the first question message of a conversation.
     */
    private suspend fun getQuestionMessage(acknowledgementKey: String?, chatId: String? = null): Message? {
        // The lookup result wraps a flow; first() suspends for its first emission, and only the
        // first entity in that list is converted. The result is null when the list is empty or the
        // lookup carries no data.
        return messageRepository.getMessagesByType(
            acknowledgementKey,
            chatId, Message.MessageType.Question
        ).map { messages ->
            messages.first().firstOrNull()?.toMessage(application, gson)
        }.data
    }

    /**
     * Stores the conversation returned for a leave message request and updates its messages.
     */
    private suspend fun handleConversationResponse(response: ConversationResponse) {
        // The whole update runs inside the conversation mutex; a coroutine Mutex is not reentrant,
        // so this must not be called from code that already holds that lock.
        AppScopes.Locks.conversationMutex().withLock {
            clearOngoingContextIfMatches(response.acknowledgementKey)
            // A call response builds and syncs a fresh call chat from the response. Any other type
            // looks up the existing chat by acknowledgement key, and when none is found the block
            // ends without writing anything.
            val chat = if (response.type == ConversationResponse.Type.Call) {
                val callChat = SalesIQChat(
                    response.acknowledgementKey,
                    response.chatId,
                    response.id,
                    response.lastModifiedTime.orZero(),
                    1,
                    SalesIQChat.ChatType.Call
                )
                callChat.deptid = response.department?.id
                callChat.departmentName = response.department?.name
                callChat.media = gson.fromJsonOrNull(gson.toJson(response.mediaData), SalesIQChat.Media::class.java)
                callChat.chatLastInitiatedTime = response.startTime?.toLongOrNull()
                callChat.question = response.question
                callChat.lastmsgtime = response.lastModifiedTime.orZero()
                // Display attributes stored in the session for this acknowledgement key become the
                // chat's extras; with no stored attributes the extras stay null.
                callChat.extras = chatSessionStore.getConversationAttributes()[response.acknowledgementKey]?.let { siqConversationAttributes ->
                    SalesIQChat.Extras(
                        SalesIQChat.Extras.Attributes(
                            siqConversationAttributes.name,
                            siqConversationAttributes.additionalInfo,
                            siqConversationAttributes.encodedDisplayPicture,
                            siqConversationAttributes.customSecretFields
                        )
                    )
                }
                // The call chat is written to the database first so that the CONVID update further
                // down finds a row.
                ConversationsDbHelper.syncConversation(callChat)
                callChat
            } else {
                LiveChatUtil.getChatFromConvID(response.acknowledgementKey)
            } ?: return@withLock

            // The info message is shown slightly after the latest message
            val currentTime = ChatClock.now() + 700L
            val chatId = response.chatId
            // The info message is inserted only when the response carries a chat id, which
            // MessageEntity requires; its body is an empty message in MISSED_CHAT mode.
            if (chatId != null) {
                messageRepository.insertMessage(
                    MessageEntity(
                        response.acknowledgementKey,
                        response.id,
                        chatId,
                        null,
                        null,
                        Message.MessageType.InfoMessage.getStringValue(),
                        Message.MessageStatus.Sent.ordinal,
                        currentTime.toString(),
                        "",
                        gson.toJson(MessageResponse.Message(null, mode = "MISSED_CHAT")),
                        attachment = null,
                        meta = null,
                        isBot = false,
                        isEdited = false,
                        time = MessageEntity.Time(currentTime, currentTime, -1L)
                    ),
                    true
                )
            }
            // Moves the messages stored under the acknowledgement key onto the server's visitor
            // and chat ids.
            messageRepository.updateConversationIds(null, response.acknowledgementKey, response.id, response.chatId, response.wmsChatId)

            // The row receives the server ids, the times the response supplies, status 3 and the
            // visit reference; LMTIME falls back to the current clock when the response has no
            // modification time.
            val values = ContentValues()
            values.put("CHATID", response.chatId)
            values.put("RCHATID", response.wmsChatId)
            values.put("LMTIME", response.lastModifiedTime ?: ChatClock.now())
            response.missedTime?.let { values.put("MISSED_TIME", it) }
            response.startTime?.let { values.put("LAST_INITIATED_TIME", it) }
            values.put("STATUS", 3)
            values.put("VISITORID", response.id)
            values.put("CHATID", response.chatId)
            values.put("VISITID", response.referenceId)
            response.endTime?.let { values.put("END_TIME", it) }
            // The row is matched by the chat's acknowledgement key (CONVID).
            application.contentResolver?.update(SalesIQContract.Conversations.CONTENT_URI, values, "CONVID=?", arrayOf(chat.convID))

            // The visitor's question messages are marked Sent now that the server has accepted the
            // conversation.
            messageRepository.updateStatusForVisitor(response.id, Message.MessageType.Question, Message.MessageStatus.Sent)
        }
    }

    /**
     * The event is sent only when a screen name is stored; without one it is dropped silently.
     */
    private suspend fun sendSessionEvent(event: SessionEvent) {
        if (chatPreferences.getScreenName().isNotNull()) {
            sessionEventsRemoteDataSource.sendEvent(chatPreferences.getScreenName()!!, event)
        }
    }

    /**
     * Applies an open-conversation response. The steps are: clear the matching ongoing context,
     * drop the stored question from the session attributes, start or queue a call, rebuild or look
     * up the chat, refresh operator availability, update triggered-chat messages, move messages
     * onto the server ids, write the conversation row and notify the chat listeners. It runs
     * inside openConversation's locked block, and a null response returns at once.
     */
    private suspend fun handleConversationResponseInternal(
        response: ConversationResponse?,
        acknowledgementKey: String,
        conversationOpened: Boolean,
        questionMessage: Message?,
        callListener: CallListener?,
    ) {
        if (response == null) {
            return
        }
        clearOngoingContextIfMatches(response.acknowledgementKey)
        // The attributes are copied back with question = null, so the question already sent with
        // this open is not kept for a later request.
        chatSessionStore.getConversationAttributes()[acknowledgementKey]?.let { attributes ->
            chatSessionStore.getConversationAttributes()[acknowledgementKey] = attributes.copy(question = null)
        }

        // A call that is neither given a queue type nor a Queue media operation starts right away;
        // any other call is reported as queued.
        if (response.type == ConversationResponse.Type.Call) {
            if (response.queueType == null && response.mediaData?.operation != MediaResponse.Operation.Queue) {
                val mediaData = response.mediaData
                if (mediaData != null) {
                    // The conversation is joined before the call listener starts the call.
                    response.chatId?.let { chatId -> joinConversation(chatId, response.id) }
                    callListener?.let { listener ->
                        val appName = chatPreferences.getChannel()?.callConfigurations?.appName ?: ""
                        val appLabel = application.applicationInfo?.loadLabel(application.packageManager)?.toString()
                        listener.startCall(
                            CallConfiguration(
                                appName,
                                appLabel,
                                application.packageName,
                                mediaData.rtcpCredential?.clientOtp,
                                mediaData.rtcpCredential?.conferenceKey,
                                mediaData.rtcpCredential?.userId,
                                mediaData.conversationId,
                                mediaData.mediaId,
                                "",
                                mediaData.recordingType,
                                accessToken = AccessTokenStore.getAccessToken()!!
                            )
                        )
                    }
                } else {
                    // A call response without media data cannot start, so the listener is told the
                    // connection failed.
                    callListener?.onFailure(application.getString(R.string.connection_failed))
                }
            } else {
                // The queued position is formatted with DecimalFormat("00"), so a position of 3 is
                // shown as "03" and 12 as "12".
                ChatFlowController.onCallQueued(response.id, response.mediaData?.mediaId)
                callListener?.onQueuePositionChanged(
                    R.string.call_queue_position,
                    DecimalFormat("00").format(response.currentPosition.toIntOrDefault(1)),
                    chatPreferences.getBoolean(ChatSessionKey.CallsQueuePosition.feature).data == true
                )
            }
        }

        // For calls the chat is built again here from the same response fields as in
        // handleConversationResponse and synced to the database.
        val chat: SalesIQChat?
        if (response.type == ConversationResponse.Type.Call) {
            chat = SalesIQChat(
                acknowledgementKey,
                response.chatId,
                response.id,
                response.lastModifiedTime.orZero(),
                1,
                SalesIQChat.ChatType.Call
            )
            chat.deptid = response.department?.id
            chat.departmentName = response.department?.name
            chat.media = gson.fromJsonOrNull(gson.toJson(response.mediaData), SalesIQChat.Media::class.java)
            chat.chatLastInitiatedTime = response.startTime?.toLongOrNull()
            chat.question = response.question
            chat.lastmsgtime = response.lastModifiedTime.orZero()
            chat.extras = chatSessionStore.getConversationAttributes()[acknowledgementKey]?.let { attributes ->
                SalesIQChat.Extras(
                    SalesIQChat.Extras.Attributes(
                        attributes.name,
                        attributes.additionalInfo,
                        attributes.encodedDisplayPicture,
                        attributes.customSecretFields
                    )
                )
            }
            ConversationsDbHelper.syncConversation(chat)
            // The question message is stored only when the visitor's WMS id is known, because the
            // entity is built with that id.
            if (questionMessage != null && chatPreferences.getVisitorWmsId() != null) {
                messageRepository.insertMessage(questionMessage.toMessageEntity(gson, chatPreferences.getVisitorWmsId()!!))
            }
        } else {
            // For non-call responses the chat may be null; the message updates below still run,
            // but the row update and listeners are skipped.
            chat = LiveChatUtil.getChatFromConvID(acknowledgementKey)
        }

        // On chat state 3, availability is fetched for each service that is enabled; with both
        // disabled the list passed is empty.
        if (response.chatStatus?.state == 3) {
            val serviceTypes = ArrayList<ServiceType>()
            if (LiveChatUtil.isChatEnabled()) {
                serviceTypes.add(ServiceType.Chat)
            }
            if (ChatFlowController.isCallEnabled()) {
                serviceTypes.add(ServiceType.Call)
            }
            operatorAvailabilityRepository.fetchAvailability(serviceTypes)
        }

        // Only a triggered chat that already has a chid is handled here. The sync is launched on
        // the app scope, so it runs outside the conversation lock and this method does not wait
        // for it.
        if (chat != null && chat.isTriggeredChat && chat.chid != null) {
            messageRepository.updateTriggeredChatMessages(chat.convID)
            if (response.chatId != null) {
                AppScopes.getScope().launch {
                    messagesRepository.syncTriggeredChat(chat, acknowledgementKey, response.chatId)
                }
            }
        }

        // These updates come before the null-chat return, so messages move to the server ids even
        // when no local chat row exists.
        messageRepository.updateConversationIds(null, acknowledgementKey, response.id, response.chatId, response.wmsChatId)
        messageRepository.updateStatusForVisitor(response.id, Message.MessageType.Question, Message.MessageStatus.Sent)

        val values = ContentValues()
        if (chat == null) {
            return
        }
        // Optional columns are written only when the response has them, so values already stored
        // stay in place otherwise.
        response.department?.id?.let { values.put("DEPTID", it) }
        response.referenceId?.let { values.put("VISITID", it) }
        response.startTime?.let { values.put("LAST_INITIATED_TIME", it) }
        response.endTime?.let { values.put("END_TIME", it) }
        response.missedTime?.let { values.put("MISSED_TIME", it) }
        values.put("LMTIME", response.lastModifiedTime ?: ChatClock.now())

        val responseChatId = response.chatId
        // The chat id columns and status are written only when the response's start time is
        // strictly later than the stored latest time for that chat. For example, a start time of
        // 1700 against a stored 1500 writes them; equal times do not, and a missing stored time
        // counts as 0.
        if (responseChatId != null && response.startTime.toLongOrZero() > localDataSource.getLatestConversationTime(responseChatId).data.orZero()) {
            values.put("CHATID", responseChatId)
            values.put("RCHATID", response.wmsChatId)
            values.put("RCHATID", response.wmsChatId)
            values.put("VISITORID", response.id)
            // On state 3 the attender, unread count, timers and queue columns are reset together,
            // and the saved call queue position is removed in the background.
            if (response.chatStatus?.state == 3) {
                AppScopes.getScope().launch {
                    chatPreferences.remove(ChatSessionKey.CallsQueuePosition.feature)
                }
                values.put("STATUS", 3)
                values.put("ATTENDER_ID", "")
                values.put("ATTENDER", "")
                values.put("ATTENDER_IMGKEY", "")
                values.put("ATTENDER_EMAIL", "")
                values.put("UNREAD_COUNT", 0)
                values.put("TIMER_START_TIME", 0)
                values.put("TIMER_END_TIME", 0)
                values.put("QUEUEPOSITION", -1)
                values.put("QUEUE_END_TIME", -1)
                values.put("QUEUE_START_TIME", -1)
                values.put("SHOW_QUEUE", 0)
            } else {
                // Otherwise the status depends only on whether the conversation was opened: 5 when
                // it was, 1 when it was not.
                values.put("STATUS", if (conversationOpened) 5 else 1)
            }
        } else {
            // With an older or equal start time, or no chat id, only the log entry marks that the
            // id columns were left unchanged.
            LiveChatUtil.log("NewConversationFallback")
        }

        // Call conversations use the channel's call waiting time, chats use the chat waiting time;
        // both count as 0 when missing.
        val waitingTime = if (response.type == ConversationResponse.Type.Call) {
            chatPreferences.getChannel()?.callConfigurations?.sdkWaitingTime.toIntOrZero()
        } else {
            LiveChatUtil.getChatWaitingTime().toIntOrZero()
        }
        // The waiting timer starts only for a conversation with no queue type and a positive
        // waiting time.
        if (response.queueType.isNull() && waitingTime > 0) {
            values.put("WAITING_TIMER_START_TIME", ChatClock.now())
        }
        // Secret fields are not stored in the conversations table
        values.put("EXTRAS", gson.toJson(chat.extras?.apply { attributes?.customSecretFields = null }))
        // The apply above sets customSecretFields to null on chat.extras itself, so the in-memory
        // chat handed to the listeners below has them cleared as well as the stored row.
        application.contentResolver?.update(SalesIQContract.Conversations.CONTENT_URI, values, "CONVID=?", arrayOf(acknowledgementKey))

        // An open chat window showing this chat is refreshed with the server's chat id.
        if (ChatWindowState.isChatWindowVisible() && ChatWindowState.getOpenedChatId() == chat.chid) {
            ChatWindowState.refreshOpenedChat(true, response.chatId)
        }

        // Queued means a queue type is set and either the module is "chat_queue" or the type is
        // "chat" or "call", all compared without case; or the media operation is Queue. For
        // example, queueType "CHAT" counts as queued.
        val isQueued = (response.queueType != null && (response.module?.equals("chat_queue", true) == true ||
                response.queueType.equals("chat", true) || response.queueType.equals("call", true))) ||
                response.mediaData?.operation == MediaResponse.Operation.Queue
        if (isQueued && response.chatId != null) {
            localDataSource.updateChatQueueDetails(response.chatId, response.currentPosition, response.averageResponseTime)
        }
        // Sets the companion's volatile flag once the server's answer has been applied.
        dataReceivedFromSalesIQ = true

        // For any status other than 2 the ids are updated again and the in-memory chat takes the
        // server's chat id before the listeners see it.
        if (chat.status != 2) {
            messageRepository.updateConversationIds(null, acknowledgementKey, response.id, response.chatId, response.wmsChatId)
            chat.chid = response.chatId
            messageRepository.updateStatusForVisitor(response.id, Message.MessageType.Question, Message.MessageStatus.Sent)
        }

        // With multiple chats disabled, a pending trigger chat is removed once a real conversation
        // exists.
        if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.isTriggerChatAvailable()) {
            LiveChatUtil.deleteTriggerChat()
        }
        // Call chats still waiting in the queue are announced with a QUEUE_POSITION event before
        // CHAT_OPEN.
        if (chat.type == SalesIQChat.ChatType.Call && chat.queuePosition > 0) {
            LiveChatUtil.triggerChatListener("QUEUE_POSITION", chat)
        }
        // The last stored message for the server chat id replaces the chat's lastMessage; when
        // none is found the existing value is kept.
        val lastMessageChatId = response.chatId
        chat.lastMessage = (if (lastMessageChatId != null) {
            messageRepository.getLastMessage(lastMessageChatId).data?.toMessage(application, gson)
        } else {
            null
        }) ?: chat.lastMessage
        LiveChatUtil.triggerChatListener("CHAT_OPEN", chat)
    }

    /**
     * The whole body runs under the conversation mutex and returns the server's chat id on
     * success. It first makes sure the WMS connection is up, then sends the open request when no
     * other request is pending and the chat has no visitor id yet; otherwise it reports why no
     * request was sent.
     */
    private suspend fun openConversation(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        mediaType: MediaType,
        conversationOpened: Boolean,
        suppressInitialMessages: Boolean,
        topicId: String?,
        department: String?,
        source: String?,
        questionMessage: Message?,
        callListener: CallListener?,
    ): SalesIQResult<String?> = AppScopes.Locks.conversationMutex().withLock {
        // connect() is tried only when not already connected; if it fails, the question messages
        // are marked Failure and the call listener is notified before returning.
        if (!WmsStatus.isConnected() && !WmsConnector.connect()) {
            LiveChatUtil.log("WmsConnection, onConversationStart, Wms connection failed")
            messageRepository.updateStatusForAcknowledgementKey(acknowledgementKey, Message.MessageType.Question, Message.MessageStatus.Failure)
            callListener?.onFailure(application.getString(R.string.connection_failed), "Wms connection failed")
            return@withLock SalesIQResult.failure(Throwable("WMS connection failed"))
        }

        val screenName = chatPreferences.getScreenName()
        val visitorWmsId = chatPreferences.getVisitorWmsId()
        val appId = chatPreferences.getAppId()
        // An explicitly passed question message is preferred to the stored first question of the
        // conversation.
        val firstQuestion = questionMessage ?: getQuestionMessage(acknowledgementKey)

        val chat = LiveChatUtil.getChatWithAnyId(acknowledgementKey)
        LiveChatUtil.log("DuplicateChatsTest ${VisitRequestStore.getOngoingAddVisitRequestId()} ${chat?.visitorid}")
        // Each condition must hold for a request to go out: no ongoing add-visit request, no
        // visitor id on the local chat, screen name, WMS id and app id present, and some question
        // text. Otherwise control drops to the failure reporting below.
        if (VisitRequestStore.getOngoingAddVisitRequestId() == null && chat?.visitorid == null && screenName != null &&
            visitorWmsId != null && appId != null && (firstQuestion?.content != null || question != null)
        ) {
            // Recording this key makes a concurrent open see an ongoing request and skip sending a
            // duplicate.
            VisitRequestStore.setOngoingAddVisitRequestId(acknowledgementKey)
            // The question text falls back from the stored message to the argument to an empty
            // string, and the message id falls back to the current time as a string.
            val questionText = firstQuestion?.content ?: question ?: ""
            val messageId = firstQuestion?.id ?: ChatClock.now().toString()
            // Logging is treated as enabled when the preference is missing.
            val isLoggerEnabled = chatPreferences.getBoolean(ChatSessionKey.IsLoggerEnabled.feature, true).data ?: true
            val sessionId = chatPreferences.getSessionId()
            val languageCode = chatPreferences.getLanguageCode()
            val timeZone = chatPreferences.getTimeZone()
            val visitorName = chatPreferences.getVisitorName()
            val visitorEmail = chatPreferences.getVisitorEmail()
            val visitorPhone = chatPreferences.getVisitorPhone()
            // A non-empty department argument is used only for chat media; calls and empty names
            // use the department kept in the session.
            val selectedDepartment = if (mediaType == MediaType.Chat && !department.isNullOrEmpty()) department else chatSessionStore.getDepartment()
            // A topic is sent only for chats opened from the chat window.
            val selectedTopicId = if (mediaType == MediaType.Chat && conversationOpened) topicId else null
            val currentPage = chatPreferences.getCurrentPage()
            val referrer = chatPreferences.getReferrer()
            // Empty custom info is sent as null rather than as an empty object.
            val customInfo = chatSessionStore.getCustomInfo().takeIf { !it.isEmpty() }
            val visitorDetails = chatSessionStore.getVisitorDetails()
            val respondedMessage = firstQuestion?.respondedMessage?.let { gson.toJsonTree(it) }
            // Chat and call requests each carry their own recorded request time.
            val requestTime = if (mediaType == MediaType.Chat) chatSessionStore.getChatRequestTime() else chatSessionStore.getCallRequestTime()
            val isCampaignSuggestionsSubscribed = chatPreferences.getBoolean("is_campaign_suggestions_subscribed", false).data
            val triggerId = chat?.triggerData?.triggerId
            // Older trigger messages are converted to the format expected by the server
            val triggerMessage: JsonElement? = chat?.triggerData?.processedMessage?.let { JsonParser.parseString(it) }
                ?: chat?.triggerData?.message?.let { message ->
                    JsonParser.parseString(message).toJsonObjectOrNull()?.apply {
                        // A legacy "msg_list" array is renamed to "msglist" when that key is
                        // absent, so {"msg_list": [..]} becomes {"msglist": [..]}. The attender's
                        // entries are then copied onto the top-level object.
                        if (!has("msglist")) {
                            get("msg_list")?.toJsonArrayOrNull()?.let {
                                add("msglist", it)
                                remove("msg_list")
                            }
                        }
                        get("attender")?.toJsonObjectOrNull()?.entrySet()?.forEach { (key, value) ->
                            add(key, value)
                        }
                        chat.triggerData?.time?.let { addProperty("time", it.toLong()) }
                        // Messages marked isBot get the bot id, BOT_MESSAGE mode and module, and
                        // the lsid; other messages move "value" to "message" and "triggername" and
                        // rename "sender_name" to "sendername".
                        if (has("isBot")) {
                            get("attender").stringOrNull().takeIf { it.isNotNullOrEmpty() }?.let { addProperty("botid", it) }
                            addProperty("mode", "BOT_MESSAGE")
                            addProperty("module", "BOT_MESSAGE")
                            addProperty("lsid", chatPreferences.getLsid())
                        } else {
                            if (!has("message") && has("value")) {
                                get("value")?.stringOrNull()?.let {
                                    addProperty("message", it)
                                    addProperty("triggername", it)
                                    remove("value")
                                }
                            }
                            get("sender_name")?.stringOrNull()?.let {
                                addProperty("sendername", it)
                                remove("sender_name")
                            }
                        }
                    }
                }
            // Attributes stored for this chat's CONVID take priority; without them the session's
            // default attributes are sent.
            val attributes = chat?.convID?.let { chatSessionStore.getConversationAttributes()[it] }
                ?: chatSessionStore.getDefaultConversationAttributes()
            // Secret fields pass through a Gson round trip so they are sent as a JSON object.
            val customSecretFields = attributes?.customSecretFields?.let {
                JsonParser.parseString(gson.toJson(it)).toJsonObjectOrNull()
            }

            val response = conversationsRemoteDataSource.openConversation(
                screenName, appId, visitorWmsId, questionText, acknowledgementKey, messageId, departmentId, mediaType,
                isLoggerEnabled, conversationOpened, suppressInitialMessages, sessionId, languageCode, timeZone,
                visitorName, visitorEmail, visitorPhone, selectedDepartment, selectedTopicId, currentPage, referrer,
                source, customInfo, respondedMessage, requestTime, visitorDetails, isCampaignSuggestionsSubscribed,
                triggerId, triggerMessage, customSecretFields
            )

            if (response.isSuccess) {
                val data = response.data
                // A saved trigger is cleared only when its id matches this chat's trigger id, and
                // never for the AccessedAnyPageOnApp or LandedOnApp events, so those two triggers
                // stay stored.
                if (chat?.triggerData?.event != null) {
                    val savedTriggerId = triggersRepository.getTriggerInfo(chat.triggerData?.event!!).data?.second
                    if (savedTriggerId != null && chat.triggerData?.triggerId == savedTriggerId &&
                        chat.triggerData?.event != null &&
                        chat.triggerData?.event != TriggerEvent.AccessedAnyPageOnApp &&
                        chat.triggerData?.event != TriggerEvent.LandedOnApp
                    ) {
                        triggersRepository.clearTrigger(chat.triggerData?.event!!)
                    }
                }
                // The validation event is chosen before the response is applied, and it is sent
                // even when applying the response throws. Exceptions from that work are logged and
                // reported instead of escaping the lock.
                var validationEvent: SessionEvent? = null
                runCatching {
                    validationEvent = when {
                        data == null -> SessionEvent.OpenConversationEmptyResponse(
                            "The response of open conversation is null screen name: $screenName acknowledgement key: $acknowledgementKey"
                        )
                        data.id == null -> SessionEvent.OpenConversationMissingChatId(
                            "The chat Id from response of open conversation is null screen name: $screenName acknowledgement key: $acknowledgementKey"
                        )
                        else -> null
                    }
                    handleConversationResponseInternal(data, acknowledgementKey, conversationOpened, questionMessage, callListener)
                }.exceptionOrNull()?.let {
                    LiveChatUtil.log(it)
                    sendSessionEvent(SessionEvent.OpenConversationException(it.message, it.stackTraceToString()))
                }
                validationEvent?.let { sendSessionEvent(it) }
            }

            // On failure, audio calls report the error message to the listener, and the question
            // messages are marked Failure for every media type.
            if (!response.isSuccess) {
                val error = response.error ?: SalesIQResponse.Error(
                    errorResponse = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null"))
                )
                if (mediaType == MediaType.Audio && callListener != null) {
                    callListener.onFailure(error.message ?: "", error.message ?: "")
                }
                messageRepository.updateStatusForAcknowledgementKey(acknowledgementKey, Message.MessageType.Question, Message.MessageStatus.Failure)
            }
            // The result is the response with its data replaced by the chat id; the ongoing
            // request id is cleared before returning.
            val result = response.copy(response.data?.chatId).toResult()
            VisitRequestStore.clearOngoingAddVisitRequestId()
            return@withLock result
        }

        // When another request is pending and the chat already has a visitor id, the message names
        // both; otherwise it lists the missing values. For example, a null screen name with all
        // else present gives "...: screenName.".
        val failureMessage = if (VisitRequestStore.getOngoingAddVisitRequestId() != null && chat?.visitorid != null) {
            "onGoingAddVisitRequestId: " + VisitRequestStore.getOngoingAddVisitRequestId() + " " + chat.visitorid
        } else {
            "The following variable(s) must not be null for open conversation Id " + acknowledgementKey + ": " + joinPairNamesForError(
                listOf(
                    Pair(screenName, "screenName"),
                    Pair(visitorWmsId, "visitorWmsId"),
                    Pair(firstQuestion, "question"),
                    Pair(appId, "appId"),
                    Pair(firstQuestion?.content, "questionMessage"),
                    Pair(firstQuestion?.id, "questionId")
                )
            )
        }
        VisitRequestStore.clearOngoingAddVisitRequestId()
        // A chat that already has a visitor id is treated as created: its pending messages are
        // resent and ConversationAlreadyCreated is reported. Without one, the question is marked
        // Failure.
        if (chat?.visitorid != null) {
            retryPendingMessages(acknowledgementKey, chat)
            sendSessionEvent(SessionEvent.ConversationAlreadyCreated(failureMessage))
        } else {
            messageRepository.updateStatusForAcknowledgementKey(acknowledgementKey, Message.MessageType.Question, Message.MessageStatus.Failure)
            sendSessionEvent(SessionEvent.OpenConversationMissingData(failureMessage))
        }
        // The call listener is notified on this path whichever branch ran above.
        callListener?.onFailure("Call failed", "Call failed")
        // An existing visitor id produces an error carrying the ConversationAlreadyCreated code;
        // any other case produces a plain failure.
        if (chat?.visitorid != null) {
            SalesIQResult.error(SalesIQResult.Error("Conversation already created", ErrorCode.ConversationAlreadyCreated.code))
        } else {
            SalesIQResult.failure(Throwable(failureMessage))
        }
    }

    /**
     * Sends again the messages of an already created conversation that are still sending or have failed.
     */
    private suspend fun retryPendingMessages(acknowledgementKey: String, chat: SalesIQChat?) {
        // Retrying needs the visitor id the messages are sent under, so a chat without one is left
        // unchanged.
        if (chat?.visitorid == null) {
            return
        }
        val messageEntities = messageRepository.getMessagesByStatus(
            acknowledgementKey,
            chat.chid,
            listOf(Message.MessageStatus.Sending, Message.MessageStatus.Failure)
        ).data ?: return
        val messages = messageEntities.toMessages(application, gson) ?: return
        // Question messages are excluded because the open request carries them; each other message
        // is set to Sending before its send starts.
        messages.filter { it.messageType != Message.MessageType.Question }.forEach { message ->
            messageRepository.updateMessageStatus(message.chatId, message.id, Message.MessageStatus.Sending)
            messagesRepository.sendMessage(
                acknowledgementKey,
                message.chatId,
                chat.visitorid!!,
                message.id,
                null,
                message.content,
                message.messageType,
                message.attachment,
                message.extras,
                message.respondedMessage,
                null,
                MessagesRepository.RetryType.GeneralRetry
            )
        }
    }

    /**
     * An empty list deletes every row whose status is not 1, 5, 6 or 7, together with its
     * messages. Otherwise rows in status 2, 3 or 4 are deleted one at a time, except those whose
     * chat id is in the list.
     */
    override suspend fun clearConversations(chatIds: List<String>): SalesIQResult<Boolean> {
        val chatPairs = ArrayList<Pair<String?, String?>>()
        var isDeleted = false
        if (chatIds.isEmpty()) {
            isDeleted = deleteConversations(status = arrayOf(1, 6, 5, 7)) > 0
            return SalesIQResult.success(isDeleted)
        }
        queryConversationsIntoList("SELECT CHATID, VISITORID FROM SIQ_CONVERSATIONS WHERE (STATUS = '2' OR STATUS = '4' OR STATUS = '3')", chatPairs)
        // The listed chat ids are the ones to keep, so they are taken out before deleting.
        chatPairs.removeAll { chatIds.contains(it.first) }
        chatPairs.forEach { (chatId, visitorId) ->
            isDeleted = deleteConversations(chatId, visitorId) > 0
        }
        return SalesIQResult.success(isDeleted)
    }

    /**
     * Joins only when screen name, WMS id and session id are present and the conversation is not
     * already in the session's joined set. Only missing values produce a JoinConversationFailed
     * event; an already joined id just returns a failure.
     */
    override suspend fun joinConversation(chatId: String?, conversationId: String?): SalesIQResult<Unit> {
        val screenName = chatPreferences.getScreenName()
        val visitorWmsId = chatPreferences.getVisitorWmsId()
        val sessionId = chatPreferences.getSessionId()
        val isAlreadyJoined = chatSessionStore.getJoinedConversations().contains(conversationId)

        if (screenName == null || visitorWmsId == null || sessionId == null || isAlreadyJoined) {
            val failureMessage = if (isAlreadyJoined) {
                "Conversation already joined (ID: $conversationId)"
            } else {
                val missingValues = joinPairNamesForError(
                    listOf(Pair(screenName, "screenName"), Pair(visitorWmsId, "visitorWmsId"), Pair(sessionId, "sessionId"))
                )
                sendSessionEvent(SessionEvent.JoinConversationFailed(missingValues))
                "The following variable(s) must not be null for /join: " + missingValues
            }
            return SalesIQResult.failure(Throwable(failureMessage))
        }

        val response = conversationsRemoteDataSource.joinConversation(screenName, conversationId, sessionId, visitorWmsId)

        if (response.isSuccess) {
            // The id is recorded only after the server accepts the join; clearJoinedConversations
            // empties this set.
            chatSessionStore.getJoinedConversations().add(conversationId)
        }
        if (!response.isSuccess) {
            val error = response.error ?: SalesIQResponse.Error(
                errorResponse = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null"))
            )
            // A failure's error code, when present, is passed on to the local data source together
            // with the conversation id.
            error.code?.let { localDataSource.handleError(conversationId, it.toInt()) }
        }
        return response.toResult()
    }

    /**
     * Uses the input card type of the form message kept in the session and saves the matching
     * stored visitor value as the chat's draft; with no form message it fails before saving.
     */
    override suspend fun saveDraftForForm(chatId: String?): SalesIQResult<Unit> {
        val fieldType = chatSessionStore.formMessage?.meta?.inputCard?.type
            ?: return SalesIQResult.failure(Throwable("Form is null"))
        localDataSource.saveDraft(chatId, getInputFieldValue(fieldType).data)
        return SalesIQResult.emptySuccess()
    }

    /**
     * The update is serialized with the open and response handling through the same mutex, so it
     * must not be called while that lock is held.
     */
    override suspend fun updateConversation(
        conversationId: String?,
        status: Int?,
        timerStartTime: Long?,
        timerEndTime: Long?,
        extras: SalesIQChat.Extras?
    ) = AppScopes.Locks.conversationMutex().withLock {
        localDataSource.updateConversation(
            conversationId,
            status = status,
            timerStartTime = timerStartTime,
            timerEndTime = timerEndTime,
            extras = extras
        )
    }

    /**
     * The flag is written to the session store, not to the persistent chat preferences.
     */
    override fun setPreferenceBoolean(preferenceKey: ChatSessionKey, value: Boolean): SalesIQResult<Unit> {
        return runCatching { chatSessionStore.putFlag(preferenceKey.feature, value) }
            .onFailure { LiveChatUtil.log(it) }
            .toSalesIQResult()
    }

    /**
     * The visitor name is left out when LiveChatUtil classes it as an anonymous name; field types
     * other than name, email and phone give null.
     */
    override fun getInputFieldValue(fieldType: Form.Message.Meta.InputCard.FieldType): SalesIQResult<String?> {
        val value = when (fieldType) {
            Form.Message.Meta.InputCard.FieldType.VisitorName -> chatPreferences.getVisitorName()
                .takeIf {
                    !LiveChatUtil.isAnnonVisitorbyName(it)
                }

            Form.Message.Meta.InputCard.FieldType.VisitorEmail -> chatPreferences.getVisitorEmail()
            Form.Message.Meta.InputCard.FieldType.VisitorPhone -> chatPreferences.getVisitorPhone()
            else -> null
        }
        return runCatching { value }
            .onFailure { LiveChatUtil.log(it) }
            .toSalesIQResult()
    }

    override fun getLatestConversationTime(chatId: String) = localDataSource.getLatestConversationTime(chatId)

    override suspend fun saveDraft(chatId: String?, draft: String?) = localDataSource.saveDraft(chatId, draft)

    override fun clearJoinedConversations(): SalesIQResult<Unit> {
        chatSessionStore.getJoinedConversations().clear()
        return SalesIQResult.success(Unit)
    }

    /**
     * Waits for the realtime connection, then sends the leave-message request for the
     * conversation's reopen question, or failing that its original question. A successful response
     * is stored through handleConversationResponse.
     */
    override suspend fun leaveMessage(
        chatId: String?,
        acknowledgementKey: String?,
        departmentId: String?,
        question: String?,
        source: String?,
        mediaType: MediaType?,
    ): SalesIQResult<LeaveMessageResponse> {
        // The visitor is known to the server by its realtime connection (as for an open).
        connection.ConnectionAwaiter.awaitConnection()
        val screenName = chatPreferences.getScreenName()
        val visitorWmsId = chatPreferences.getVisitorWmsId()
        // A ReopenQuestion message takes priority; only when none is found does the first Question
        // message supply the id.
        val questionEntity = messageRepository.getMessagesByType(acknowledgementKey, chatId, Message.MessageType.ReopenQuestion)
            .data?.first()?.firstOrNull()
            ?: messageRepository.getMessagesByType(acknowledgementKey, chatId, Message.MessageType.Question)
                .data?.first()?.firstOrNull()

        val messageId = questionEntity?.messageId
        // Missing values end the attempt before any request, after clearing the ongoing add-visit
        // request id.
        if (screenName == null || visitorWmsId == null || messageId.isNullOrEmpty()) {
            VisitRequestStore.clearOngoingAddVisitRequestId()
            return SalesIQResult.failure(
                Throwable(
                    "The following variable(s) must not be null for /leavemessage: " + joinPairNamesForError(
                        listOf(Pair(screenName, "screenName"), Pair(visitorWmsId, "visitorWmsId"), Pair(questionEntity?.messageId, "messageId"))
                    )
                )
            )
        }

        val customInfo = chatSessionStore.getCustomInfo().takeIf { !it.isEmpty() }
        // The campaign subscription is sent only when the preference was ever set; otherwise null
        // is sent.
        val isCampaignSuggestionsSubscribed = if (chatPreferences.contains("is_campaign_suggestions_subscribed").data == true) {
            chatPreferences.getBoolean("is_campaign_suggestions_subscribed", false).data
        } else {
            null
        }
        val response = conversationsRemoteDataSource.leaveMessage(
            screenName,
            messageId,
            visitorWmsId,
            chatPreferences.getVisitorName(),
            chatPreferences.getVisitorEmail(),
            chatPreferences.getVisitorPhone(),
            chatPreferences.getLanguageCode(),
            chatPreferences.getTimeZone(),
            chatPreferences.getReferrer(),
            source,
            customInfo,
            question,
            departmentId,
            acknowledgementKey,
            mediaType,
            isCampaignSuggestionsSubscribed
        )

        // The returned id starts as the caller's chat id and is replaced by the server's when the
        // response has data.
        var conversationId: String? = chatId
        if (response.isSuccess) {
            val data = response.data
            if (data != null) {
                // This call takes the conversation mutex itself, which is why leaveMessage does
                // not hold it.
                handleConversationResponse(data)
                conversationId = data.chatId
            }
            VisitRequestStore.clearOngoingAddVisitRequestId()
        }
        if (!response.isSuccess) {
            response.error ?: SalesIQResponse.Error(
                errorResponse = SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null"))
            )
            VisitRequestStore.clearOngoingAddVisitRequestId()
        }

        // Success returns the response object; a server error becomes an error result with its
        // message and code; anything else becomes a plain failure.
        val leaveMessageResponse = LeaveMessageResponse(conversationId, isSuccess = response.isSuccess)
        if (response.isSuccess) {
            return SalesIQResult.success(leaveMessageResponse)
        }
        response.error?.let { error ->
            return SalesIQResult.error(SalesIQResult.Error(error.message, error.code))
        }
        return SalesIQResult.failure(Throwable("Leave message failed and cause is null"))
    }

    /**
     * The arguments are passed by position in openConversation's order, which places topicId
     * before department and source, unlike this signature.
     */
    override suspend fun openConversationWithResult(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        mediaType: MediaType,
        conversationOpened: Boolean,
        suppressInitialMessages: Boolean,
        source: String?,
        department: String?,
        topicId: String?,
        questionMessage: Message?,
        callListener: CallListener?,
    ): SalesIQResult<Unit> {
        return openConversation(
            acknowledgementKey,
            question,
            departmentId,
            mediaType,
            conversationOpened,
            suppressInitialMessages,
            topicId,
            department,
            source,
            questionMessage,
            callListener
        ).map { }
    }

    /**
     * A stored waiting message containing "%" is formatted by WaitingMessageFormatter for the
     * chat; an empty or missing one falls back to the waiting_message string resource.
     */
    override fun getConversationStatusMessage(chatId: String, type: ConversationStatus.WaitType): SalesIQResult<String> {
        return when (type) {
            ConversationStatus.WaitType.WaitingMessage -> {
                val waitingMessage = chatPreferences.getWaitingMessage()
                val statusMessage = (if (!waitingMessage.isNullOrEmpty()) {
                    if (waitingMessage.contains("%")) WaitingMessageFormatter.format(chatId, waitingMessage) else waitingMessage
                } else {
                    null
                }) ?: application.getString(R.string.waiting_message)
                SalesIQResult.success(statusMessage)
            }
        }
    }

    override fun updateLatestConversationTime(chatId: String, time: Long) = localDataSource.updateLatestConversationTime(chatId, time)

    override fun getPreferenceBoolean(preferenceKey: ChatSessionKey, defaultValue: Boolean): SalesIQResult<Boolean> {
        // The default is returned when the session store has no value for the key.
        return runCatching { chatSessionStore.getFlag(preferenceKey.feature) ?: defaultValue }
            .onFailure { LiveChatUtil.log(it) }
            .toSalesIQResult()
    }

    /** A message sent into a conversation the server no longer has (or has ended) stays unsent: failed. */
    suspend fun markMessageFailed(chatId: String?, conversationId: String?) {
        // Every Sending or Uploading message of the chat is set to Failure; the null
        // acknowledgement key makes the chat id the only filter.
        messageRepository.getMessagesByStatus(null, chatId, listOf(Message.MessageStatus.Sending, Message.MessageStatus.Uploading)).data
            ?.forEach { messageRepository.updateMessageStatus(it.chatId, it.messageId, Message.MessageStatus.Failure) }
    }

    /**
     * The singleton is created and read only inside synchronized(lock), so concurrent first calls
     * share one instance.
     */
    companion object {
        private var instance: ChatRepository? = null
        private var lock: Any = Any()

        fun getInstance(application: Application): ChatRepository {
            synchronized(lock) {
                return instance ?: ChatRepository(application).also { instance = it }
            }
        }

        /**
         * Only a stored false returns false: with no application or no stored value, the let
         * yields null and null != false is true, so each option defaults to shown or allowed.
         */
        private fun flag(key: String): Boolean =
            com.zoho.livechat.android.provider.MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it).getBoolean(key, true).data } != false

        /** The chat menu offers "End chat" (a host setting, on by default). */
        @JvmStatic
        fun canShowEndChatOption(): Boolean = flag("show_end_chat_option")

        /** A chat still waiting in the queue may be ended. */
        @JvmStatic
        fun canEndChatInQueue(): Boolean = flag("can_end_chat_in_queue")

        /** A chat a bot attends may be ended. */
        @JvmStatic
        fun canEndBotChat(): Boolean = flag("can_end_bot_chat")

        /** A chat an operator attends may be ended. */
        @JvmStatic
        fun canEndOperatorChat(): Boolean = flag("can_end_operator_chat")

        /** The chat menu offers the call item. */
        @JvmStatic
        fun canShowCallOption(): Boolean = flag("show_call_option")
        /** The realtime connection is down, so the chat is reconnecting. */
        @JvmStatic
        val isChatReconnecting: Boolean
            get() = !WmsStatus.isConnected()

        /** Keeps the latest outcome of the conversation [conversationId]'s start or send: the chat, or the error. */
        @JvmStatic
        fun updateConversation(conversationId: String, result: response.OperationResult) =
            repository.ChatRepository.setChatResult(conversationId, result)

        /** Clears the unread count of the chat [chatId]. */
        @JvmStatic
        fun markChatAsRead(chatId: String) {
            // Without an application from the init provider nothing is updated; otherwise every
            // row with this CHATID gets an unread count of 0.
            val application = com.zoho.livechat.android.provider.MobilistenInitProvider.e() ?: return
            val values = android.content.ContentValues().apply { put("UNREAD_COUNT", 0) }
            application.contentResolver.update(
                com.zoho.livechat.android.provider.SalesIQContract.Conversations.CONTENT_URI, values, "CHATID=?", arrayOf(chatId)
            )
        }

        /** The server has answered since the component started (its queue data is current). */
        @Volatile
        @JvmStatic
        var dataReceivedFromSalesIQ: Boolean = false
        /** Forgets the outcome kept for the conversation [conversationId]. */
        @JvmStatic
        fun evictChat(conversationId: String) {
            // The entry is removed from chatResults in repository.ChatRepository, the class that
            // setChatResult stores into, not from this class.
            repository.ChatRepository.chatResults.remove(conversationId)
        }

        /** The host's title (ZohoLiveChat.ChatSettings.setTitle) stands in place of the channel's. */
        private fun channelTitle(key: String): String? = app.chat.util.ListenerUtil.getCustomTitle()?.takeIf { it.isNotEmpty() } ?:
            com.zoho.livechat.android.provider.MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it).getString(key).data }

        /** The chat screen's title while operators are online, as the channel's settings give it; null for the default. */
        @JvmStatic
        fun onlineTitle(): String? = channelTitle("online_chat_title")

        /** The chat screen's title while operators are offline, as the channel's settings give it; null for the default. */
        @JvmStatic
        fun offlineTitle(): String? = channelTitle("offline_chat_title")

        /**
         * Whether the form of the chat [acknowledgementKey] is done: the server has completed the
         * form context (LiveChatUtil.setFormContextCompleted), or no form is left to run for its
         * department [departmentId] (a triggered chat runs the online form only).
         */
        @JvmStatic
        fun isFormCompleted(acknowledgementKey: String?, departmentId: String?, isTriggeredChat: Boolean): Boolean {
            // Returns false when no application is available and true as soon as the form context
            // is marked complete.
            val application = com.zoho.livechat.android.provider.MobilistenInitProvider.e() ?: return false
            val preferences = ChatPreferences.getInstance(application)
            if (preferences.getBoolean("is_form_context_completed", false).data == true) return true
            // A triggered chat counts as online; otherwise the department's status is used, and an
            // unknown department falls back to the operators-online preference, which defaults to
            // true.
            val online = isTriggeredChat || (app.color.DepartmentHelper.getDepartment(departmentId)?.isOnline
                ?: (preferences.getBoolean("is_chat_operators_online", true).data == true))
            val status = if (online) app.session.AppStatus.Online else app.session.AppStatus.Offline
            // The form is complete when the session has no form stored for the chosen status.
            return ChatSessionStore.getOrCreateInstance().forms?.get(app.forms.formKeyOf(status)) == null
        }
    }
}
