/*
 * Connects the local message store, the conversation store and the remote message API for chat
 * messages. It syncs pages of messages from the server into local storage and sends single,
 * chained and form messages. Each send first inserts a local row, then calls the API, then updates
 * the row's status. Upload progress goes into one in-memory map per conversation. That map is the
 * same StateFlow that getMessagesFlow reads. After a successful send, any message the realtime
 * feed has not yet confirmed is moved to WaitingForWms under a shared write lock. A delayed check
 * then marks it WmsFailure if it is still unconfirmed. Syncing builds request parameters from the
 * sync type and stored sync times, saves the returned rows, and records new sync and unsynced
 * times. Collaborators are created lazily, and getInstance hands out one process-wide repository.
 */
package app.repository

import android.app.Application
import app.color.DepartmentHelper
import app.session.ChatSession as ConfigStore
import app.conversation.WaitingChatStore
import app.domain.MessagesRepositoryContract
import app.error.ChatError
import app.conversation.TimestampFormatter
import app.forms.formKeyOf
import app.network.JsonHelper
import app.mappers.MessageEntityMapper
import app.mappers.MessageListMapper
import app.mappers.messageEntitiesFromMessages
import app.mappers.toMessageEntity
import app.mappers.toFormMessage
import app.model.MessageAction
import app.preferences.PreferenceKey
import app.session.ChatSession as SessionProvider
import app.resources2.StringRes
import com.zoho.livechat.android.modules.common.result.SalesIQResult as Result
import app.session.AppStatus
import app.session.ChatSession
import app.session.ChatSessionStore
import app.settings.PreferenceKeys
import app.repository.SettingsRepository as SettingsStore
import app.settings.flags.PreferenceFlag
import app.storage.ActionStore
import app.storage.AttachmentStore
import app.preferences2.ChatClock
import app.time.TimeUtils
import app.time.getCurrentTime
import app.util.isNotNull
import app.util.isNotNullAndEmpty
import app.util.isNotNullOrEmpty
import app.util.isValidName
import app.util.orDefault
import app.util.parseJson
import app.util.toFormattedTime
import app.utils.deserialize
import app.utils.fromJsonSafely
import app.utils.getSenderId
import app.utils.isNotNull
import app.utils.splitMessageText
import app.utils.toMessageDigest
import app.utils.toPrettyTime
import chat.errors.FormErrorCode
import chat.errors.RepositoryErrorCode
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.toSalesIQResult
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.mapRoomMessagesToDomain
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessages
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageStatus
import com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.provider.ConversationsDbHelper as ConversationSync
import com.zoho.livechat.android.utils.LiveChatUtil
import debug.DebugInfo
import errors.ChatInactiveError
import errors.ChatMissingError
import errors.SyncMessagesError
import extensions.toJsonObject
import extensions.toLongSafely
import livechat.ui.view.StringUtils
import app.mappers.toMessageEntities
import result.DataResult
import result.ResultWrapper
import result.toResult
import result.cast
import result.getOrNull
import result.getValueOrNull
import result.value
import result.valueOrNull
import com.zoho.livechat.android.modules.common.result.map
import app.conversation.sync.ChatRepository
import app.preferences.ChatPreferences
import app.remote.MessageApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.job
import scopes.AppScopes
import scopes.AppScopes.MutexHolder
import upload.UploadFileType
import usecases.SyncMessagesUseCase.SyncType
import utils.isNull
import utils.toSafeInt
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Repository class responsible for managing message data operations.
 *
 * This is a singleton obtained through getInstance. The constructor is private.
 */
class MessagesRepository private constructor(private val application: Application) : MessagesRepositoryContract {

    // region Store Properties

    private val configStore: ConfigStore by lazy { ConfigStore.getInstance() }

    /**
     * Read only by the flow collectors below, which pass it with configStore into
     * mapRoomMessagesToDomain.
     */
    private val settingsStore: SettingsStore by lazy { SettingsStore.getInstance() }

    /**
     * Same session class as configStore (both aliases import app.session.ChatSession).
     * getUserPreferences returns it, so syncMessages reads the screen name, zldt and visitor id
     * from here rather than from conversationContextStore.
     */
    val sessionProvider: SessionProvider by lazy { SessionProvider.getInstance() }

    /** State flow holding message lists by key */
    private val messagesState: MutableStateFlow<HashMap<String, List<Any?>>> by lazy {
        // Starts as one empty map. Writers build a new map and assign it to value instead of
        // mutating the current one. A new map equal to the current value is conflated by StateFlow
        // and not re-emitted.
        MutableStateFlow(HashMap())
    }

    /**
     * Retrieves a flow for a specific collection of messages identified by [key].
     *
     * @param key The key representing the collection of messages to retrieve.
     * @return A flow emitting the messages stored for the specified key, or an empty list.
     */
    fun getMessagesFlow(key: String): Flow<Any?> {
        // Each emission of the whole map is narrowed to the list under key, and a key with no
        // entry emits an empty list. A change under any other key also makes this flow emit again
        // for this key.
        return KeyedMessageFlow(messagesState, key)
    }

 // endregion

    /** Flow wrapper mapping room messages to domain messages */
    class MessageFlow(
        private val flow: Flow<Any?>,
        private val repository: MessagesRepository
    ) : Flow<Any?> {
        /**
         * Wraps the collector so every upstream emission is converted before the caller sees it.
         * Nothing runs until collect is called, and the flow is as cold or hot as the wrapped one.
         */
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(MessageCollector(collector, repository))
        }

        /**
         * The upstream must emit lists of stored message rows. The unchecked cast in emit throws
         * ClassCastException for any value that is not a List.
         */
        class MessageCollector(
            private val collector: FlowCollector<Any?>,
            private val repository: MessagesRepository
        ) : FlowCollector<Any?> {
            /**
             * Runs in the collecting coroutine, so a slow downstream collector holds up the
             * source. The false flag and the application from mappingOption are passed to the
             * mapper unchanged.
             */
            override suspend fun emit(value: Any?) {
                collector.emit(
                    mapRoomMessagesToDomain(
                        value as List<Nothing>, repository.configStore, repository.settingsStore, false, repository.mappingOption()
                    )
                )
            }
        }
    }

    /** Extracts the second element in a pair */
    private object SecondSelector : Function1<Pair<*, *>, CharSequence?> {
        /**
         * A second value that is neither null nor a CharSequence makes this cast throw
         * ClassCastException. For example, Pair(1, "a") gives "a", while Pair(1, 2) throws.
         */
        override fun invoke(pair: Pair<*, *>): CharSequence? {
            return pair.second as CharSequence?
        }
    }

    /** Flow wrapper emitting the message list stored under a key of a HashMap */
    class KeyedMessageFlow(
        private val flow: Flow<Any?>,
        private val key: String
    ) : Flow<Any?> {
        /**
         * Same pattern as MessageFlow, but the emitted value is narrowed to one key instead of
         * being mapped.
         */
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(KeyedMessageCollector(collector, key))
        }

        /**
         * Expects the upstream to emit the HashMap held by messagesState; any other value fails
         * the cast in emit.
         */
        class KeyedMessageCollector(
            private val collector: FlowCollector<Any?>,
            private val key: String
        ) : FlowCollector<Any?> {
            /**
             * For the map {"c1" -> [p1]}, the key "c1" emits [p1] and the key "c2" emits an empty
             * list. The map itself is never changed here.
             */
            override suspend fun emit(value: Any?) {
                val map = value as HashMap<String, List<Any?>>
                val eventMessages = map[key] ?: emptyList()
                collector.emit(eventMessages)
            }
        }
    }

    /** Flow wrapper mapping room messages to domain messages */
    class MappedMessageFlow(
        private val flow: Flow<Any?>,
        private val repository: MessagesRepository
    ) : Flow<Any?> {
        /**
         * Converts emissions exactly like MessageFlow: each stored-row list is mapped to domain
         * messages with the same stores and flag.
         */
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(MappedMessageCollector(collector, repository))
        }

        /**
         * Needs list emissions; the cast in emit throws for other values.
         */
        class MappedMessageCollector(
            private val collector: FlowCollector<Any?>,
            private val repository: MessagesRepository
        ) : FlowCollector<Any?> {
            /**
             * Each emission is mapped in full, so a list of n rows is converted again every time
             * the source emits.
             */
            override suspend fun emit(value: Any?) {
                collector.emit(
                    mapRoomMessagesToDomain(
                        value as List<Nothing>,
                        repository.configStore,
                        repository.settingsStore,
                        false,
                        repository.mappingOption()
                    )
                )
            }
        }
    }

    /** Flow wrapper for Room-based messages */
    class RoomMessageFlow(
        private val flow: Flow<Any?>,
        private val repository: MessagesRepository
    ) : Flow<Any?> {
        /**
         * getConversationsSyncState wraps the store's flow in this type, so its collectors receive
         * domain messages instead of rows.
         */
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(RoomMessageCollector(collector, repository))
        }

        /**
         * Expects list emissions, like the other row collectors.
         */
        class RoomMessageCollector(
            private val collector: FlowCollector<Any?>,
            private val repository: MessagesRepository
        ) : FlowCollector<Any?> {
            /**
             * Same conversion as the other collectors; the false flag and the application go to
             * the mapper as given.
             */
            override suspend fun emit(value: Any?) {
                collector.emit(
                    mapRoomMessagesToDomain(
                        value as List<Nothing>,
                        repository.configStore,
                        repository.settingsStore,
                        false,
                        repository.mappingOption()
                    )
                )
            }
        }
    }

    /**
     * Holds the singleton plus two helpers that need a repository or a message passed in, because
     * they are not instance members.
     */
    companion object {

        /**
         * Written only inside synchronized(lock), and getInstance also reads it only inside the
         * lock.
         */
        @Volatile
        private var INSTANCE: MessagesRepository? = null
        private val lock = Any ()

        /**
         * The first caller's Application is kept; later calls return the same instance and ignore
         * their argument. Every call takes the lock, so two threads racing here still create only
         * one repository.
         */
        fun getInstance (application: Application): MessagesRepository {
            return synchronized (lock) {
                INSTANCE ?: MessagesRepository(application).also {
                    INSTANCE = it
                }
            }
        }

        // Saves the referenced message locally when a user key is available, then updates the chat.
        private suspend fun persistMessage(repository: MessagesRepository, ref: Ref.ObjectRef<Message?>, chat: SalesIQChat) {
            // Without a user key no message row is written, but the conversation update below
            // still runs.
            val userKey = with(repository) { conversationContextStore.getUserKey() }
            if (userKey != null) {
                // An empty Ref yields null here, so an unset pending message skips the insert.
                val observerID = with(repository) {
                    ref.element?.let {
                        MessageEntityMapper.toEntity(it, this.gson, userKey)
                    }
                }
                observerID?.let { repository.chatRepository.insertMessage(it, true) }
            }
            // Runs whether or not a message was inserted, so the chat's conversation row is
            // touched on every call.
            with(repository) {
                conversationsLocalDataSource.updateConversation(
                    chat.chid
                )
            }
        }

        /**
         * Deletes only the file named by extras.localFilePath, and a message without one does
         * nothing. A false return from File.delete is ignored here, unlike in
         * deleteLocalAttachments, which collects those ids.
         */
        fun deleteLocalAttachment(message: Message) {
            message.extras?.localFilePath?.let {
                File(it).delete()
            }
        }
    }

    /**
     * The generated getter of this lazy property would be getMessageDataSource(). That signature
     * clashes on the JVM with the public function of the same name, so the getter is renamed. The
     * same applies to scope, conversationsLocalDataSource and gson.
     */
    @get:JvmName("messageDataSourceProperty")
    private val messageDataSource: MessageApi by lazy { MessageApi() }
    /**
     * getMessageRepository() returns the same Lazy instance's value, so chatRepository and
     * getMessageRepository() reach one store object.
     */
    private val chatRepository: MessageRepository by lazy { getMessageRepository() }
    /**
     * Used by updateMessageProgress. checkWmsDelay instead asks AppScopes for the scope anew
     * through getScope().
     */
    @get:JvmName("scopeProperty")
    private val scope: CoroutineScope by lazy { AppScopes.getScope() }
    // The upload progress is what getMessagesFlow(conversation id) publishes.
    @Suppress("UNCHECKED_CAST")
    private val remoteClient: MutableStateFlow<HashMap<String, List<MessageProgress>>> by lazy { messagesState as MutableStateFlow<HashMap<String, List<MessageProgress>>> }
    /**
     * Built from the application passed to getInstance. It supplies the screen name, chat ids,
     * visitor details and feature flags used by sending, reading, deleting and form handling.
     */
    private val conversationContextStore: ChatSession by lazy { ChatSession.getInstance(application) }

    /**
     * Held as Lazy objects rather than delegated properties. getMessageRepository(),
     * getAttachmentStore() and getActionStore() read .value, which creates each instance on first
     * access.
     */
    private val messageRepository = lazy { MessageRepository.getInstance(application) }
    private val attachmentStore = lazy { AttachmentStore.getInstance(application) }
    private val actionStore = lazy { ActionStore.getInstance(application) }

    /**
     * Exposed through getSessionManager(); it is created on the first call.
     */
    private val messageStore: Lazy<TimestampFormatter> = lazy { TimestampFormatter() }

    /**
     * Public Lazy around conversationContextStore, so its first read also initialises that
     * property. chatSession reads through it.
     */
    @JvmField
    val lazyChatSession: Lazy<ChatSession> = lazy { conversationContextStore }

    /**
     * Renamed for the same JVM clash as messageDataSource; getConversationsLocalDataSource()
     * returns this instance.
     */
    @get:JvmName("conversationsLocalDataSourceProperty")
    private val conversationsLocalDataSource by lazy { ConversationsLocalDataSource() }
    /**
     * Another name for conversationContextStore. sendMessage reads the screen name, visitor id and
     * visitor name through it.
     */
    private val appDataSource by lazy { conversationContextStore }
    /**
     * A separate Gson from getGson(), which returns JsonHelper's shared one; methods in this class
     * use both.
     */
    @get:JvmName("gsonProperty")
    private val gson by lazy { Gson() }
    /**
     * Read by isFeedbackExpired for the validity duration and the ShowFeedbackAfterSkip flag.
     */
    private val preferences by lazy { ChatPreferences.getInstance(application) }

	/**
	 * Progress callback handed out by getBlock and getMessageCallback. It passes null as the
	 * conversation id, so its updates land under the "" key of the progress map;
	 * updateMessageProgress maps null to "".
	 */
	private val block = { messageId: String, progress: Int? ->
		updateMessageProgress(null, messageId, progress)
	}

    // Waits for the WMS threshold, then marks the message as WMS-failed unless it was sent meanwhile
    private fun checkWmsDelay(from: String?, chatId: String?, messageId: String?) {
         // Launched fire-and-forget, so sendMessage and sendMessages return before this check
         // runs.
         getScope().launch {
            LiveChatUtil.log("WmsDelay, onMessageSent Success")
            // The property defaults to "10000", and delay takes milliseconds. A value that is not
            // a number gives null, which skips the delay and runs the check at once.
            System.getProperty("wms_message_waiting_threshold_duration", "10000")?.toLongOrNull()?.let { delay(it) }
            LiveChatUtil.log("WmsDelay, onMessageSent released")
            // The same write lock that sendMessage and sendMessages hold while setting
            // WaitingForWms. Because of it, this check cannot read the row halfway through that
            // update.
            MutexHolder.writeLock.withLock {
                LiveChatUtil.log("WmsDelay, onMessageSent inside Lock")
                // A message the realtime feed marked Sent during the wait is left as it is.
                val message = getMessageRepository().readMessage(from, chatId, offset = null, count = null, messageId = messageId).data
                if (message?.status == MessageStatus.Sent.ordinal) {
                    return@withLock
                }
                LiveChatUtil.log("WmsDelay, onMessageSent Status updated to WmsFailure")
                // Any other status ends as WmsFailure, and so does a missing row, because its
                // status is null and not Sent.
                getMessageRepository().updateMessageStatus(chatId, messageId, status = MessageStatus.WmsFailure)
            }
        }
    }

    /**
     * Used for a single failed message and for each member of a failed chain; chatId doubles as
     * the progress map key.
     */
    private suspend fun setMessageFailed(chatId: String?, messageId: String?) {
        updateMessageStatus (chatId, messageId, MessageStatus.Failure)
        // A null progress removes the entry instead of storing a value.
        updateMessageProgress (chatId, messageId, null)
    }

    // Chat id of the first message that belongs to a temporary, trigger or proactive chat
    override suspend fun findTempChatEntity(from: String?): ResultWrapper<String?> {
        // Returns the first matching chat id among the messages for from, or null when none match.
        // An exception is logged and returned as a failure result, not thrown.
        val runCatching = runCatching {
            getMessageRepository().getMessagesByChat (from)
                .firstOrNull { it.chatId == "temp_chid" || it.chatId == "trigger_temp_chid" || it.chatId == "proactive_chid" }?.chatId
        }
        runCatching.onFailure { LiveChatUtil.log (it) }
        return runCatching.toResult()
    }

    /**
     * Pure delegation to the message store.
     */
    override suspend fun handleMessageAction(chatId: String?, messageType: MessageType?) = getMessageRepository().handleMessageAction(chatId, messageType)

    /**
     * Asks AppScopes on each call, unlike the cached scope property.
     */
    fun getScope(): CoroutineScope = AppScopes.getScope()

    /**
     * Requests one page of messages, saves it locally and keeps the per-type sync times and the
     * unsynced server times up to date. It may sync once more for a follow-up page or for history
     * the server modified. The result carries the response's status, plus the local sync data when
     * chatId is known.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun syncMessages(
        acknowledgementKey: String?,
        conversationId: String?,
        chatId: String?,
        referenceId: String?,
        messageId: String?,
        fromTime: Long?,
        toTime: Long?,
        isZldtSync: Boolean,
        type: SyncType,
        useSyncTime: Boolean,
        isFollowUp: Boolean
    ): Result<MessageSyncData> {
        // A reconnection is synced like a fetch from the bottom
        var syncType = type
        // Mapped before anything reads syncType, so every later branch treats a reconnection as a
        // Bottom sync.
        if (type == SyncType.Reconnection) {
            syncType = SyncType.Bottom
        }
        // The default is 50, and any value is clamped to 20..99; for example "10" becomes 20 and
        // "500" becomes 99.
        val limit = System.getProperty("transcript_limit", "50").toSafeInt().coerceAtLeast(20).coerceAtMost(99)
        val screenName = getUserPreferences().getScreenName()
        var syncTime: Long? = null
        // Stored sync times are used only for non-zldt syncs that ask for them. Otherwise syncTime
        // stays null, which changes the from-time and direction chosen below.
        if (!isZldtSync && useSyncTime) {
            syncTime = getConversationsLocalDataSource().getSyncTime(chatId, syncType).data
        }
        // A sync time of -2 marks that nothing older is left to load
        if (syncType == SyncType.Top && syncTime == -2L) {
            // Returns local sync data without any request. getMessageSyncData reads the same -2
            // marker and so reports that the top was reached.
            return Result.success(getMessageSyncData(chatId).data!!)
        }

        val response: SalesIQResponse<List<MessageResponse>>
        // Without a screen name no request is made; the else branch builds a failed response that
        // names the missing values.
        if (!screenName.isNullOrEmpty()) {
            if (isZldtSync) {
                // A zldt sync needs the stored zldt. When it is missing, the failure message built
                // by joinPairs ends in "zldt.".
                val zldt = getUserPreferences().getZldt()
                val zldtResponse = if (zldt != null) {
                    getMessageDataSource().getMessagesByZldt(screenName, zldt)
                } else {
                    null
                }
                // The failure is logged through trackDebugInfo and becomes the response, so the
                // steps below see a failed response and skip all saving.
                response = zldtResponse ?: run {
                    val errorMessage = "The following variable(s) must not be null for /messages (GET): " +
                        joinPairs(mutableListOf<Pair<String?, String>>().apply {
                            add(Pair(null, "zldt"))
                        })
                    trackDebugInfo(DebugInfo.MissingZldtParameters(errorMessage))
                    SalesIQResponse.failed(Throwable(errorMessage))
                }
            } else {
                // Page syncs need a conversation id; without one the same kind of failed response
                // is built, this time naming conversationId.
                val messagesResponse = if (conversationId != null) {
                    val remoteDataSource = getMessageDataSource()
                    // Only Bottom and LoadMore without a messageId send a from-time: LoadMore
                    // sends the caller's fromTime and Bottom sends the stored syncTime. For
                    // example, Top, or Bottom with messageId "m1", sends null.
                    val fromTimeParam = if (syncType != SyncType.Bottom && syncType != SyncType.LoadMore || messageId != null) {
                        null
                    } else if (syncType == SyncType.LoadMore) {
                        fromTime
                    } else {
                        syncTime
                    }
                    // The caller's toTime is sent only for Top syncs without a messageId.
                    val toTimeParam = if (syncType == SyncType.Top && messageId == null) toTime else null
                    // Bottom always sends "bottom", and Top sends no direction. LoadMore and
                    // ScrollToMessage send "bottom" only when no stored syncTime was read.
                    val direction = if (syncType == SyncType.Top || syncTime != null && syncType != SyncType.Bottom) null else "bottom"
                    remoteDataSource.getMessages(
                        screenName,
                        conversationId,
                        limit,
                        fromTimeParam,
                        toTimeParam,
                        direction,
                        messageId
                    )
                } else {
                    null
                }
                response = messagesResponse ?: run {
                    val errorMessage = "The following variable(s) must not be null for /messages (GET): " +
                        joinPairs(mutableListOf<Pair<String?, String>>().apply {
                            add(Pair(null, "conversationId"))
                        })
                    trackDebugInfo(DebugInfo.MissingParameters(errorMessage))
                    SalesIQResponse.failed(Throwable(errorMessage))
                }
            }
        } else {
            // For a zldt sync with no zldt and a null screen name, the message ends in "zldt,
            // screenName."; a normal sync lists only screenName.
            val errorMessage = StringBuilder()
                .append("The following variable(s) must not be null for /messages (GET): ")
                .append(joinPairs(mutableListOf<Pair<String?, String>>().apply {
                    if (isZldtSync && getUserPreferences().getZldt().isNull()) {
                        add(Pair(null, "zldt"))
                    }
                    add(Pair(screenName, "screenName"))
                }))
                .toString()
            trackDebugInfo(DebugInfo.MissingParameters(errorMessage))
            response = SalesIQResponse.failed(Throwable(errorMessage))
        }

        // Everything below runs only for a successful response with data; the result is then built
        // from the response further down.
        if (response.isSuccess) {
            val responseData = response.data
            if (responseData != null) {
                // When chatId has no local chat, the chat found by acknowledgement key is used
                // instead; the mapper receives null if neither exists.
                val chat = getConversationsLocalDataSource().getChat(chatId)
                val messageEntities = toMessageEntities(
                    responseData,
                    application,
                    chat ?: getConversationsLocalDataSource().getChatFromAcknowledgementKey(acknowledgementKey),
                    acknowledgementKey,
                    conversationId,
                    chatId,
                    referenceId,
                    getUserPreferences().getVisitorId(),
                    getGson()
                )
                // A null mapping saves nothing and leaves sync times untouched, but the result is
                // still built below.
                if (messageEntities != null) {
                    // Top and Bottom syncs, reconnections included, save pages here.
                    // ScrollToMessage and LoadMore only check the page's first and last messages
                    // in the else branch.
                    if (syncType != SyncType.ScrollToMessage && syncType != SyncType.LoadMore) {
                        // A Bottom sync that resumed from a positive stored time does no bulk
                        // save. With exactly one mapped entity, only that single response is
                        // checked against local storage.
                        if (syncType == SyncType.Bottom && syncTime.isNotNull() && (syncTime as Long) > 0L) {
                            val lastResponse = responseData.lastOrNull()
                            if (lastResponse != null && messageEntities.size == 1) {
                                // saveMessageResponse returns false when the message is already
                                // stored, or when the lookup gave no value; that server time then
                                // leaves the unsynced list. true means it was missing and its time
                                // was written through updateSyncTime.
                                if (saveMessageResponse(lastResponse, chatId) == false) {
                                    getConversationsLocalDataSource().removeUnSyncTimeList(chatId, lastResponse.serverTime)
                                }
                            }
                        } else {
                            // Stores the whole page for first-time Bottom syncs and for Top syncs.
                            getMessageRepository().saveMessages(messageEntities)
                        }
                        // Keep loading newer pages once when the server reports more data
                        if (!isFollowUp && syncType == SyncType.Bottom && response.moreDataAvailable && fromTime != null) {
                            syncMessages(
                                acknowledgementKey,
                                conversationId,
                                chatId,
                                referenceId,
                                null,
                                null,
                                null,
                                isZldtSync,
                                SyncType.Bottom,
                                false,
                                true
                            )
                        }
                        // A missing or non-numeric header skips the history fetch.
                        val lastModifiedTime = response.headers?.get("message_last_modified_time")?.toLongOrNull()
                        if (lastModifiedTime != null) {
                            val lastMessageTime = messageEntities.lastOrNull()?.time
                            val localModifiedTime = getConversationsLocalDataSource().getMessageLastModifiedTime(chatId).data
                            var fromServerTime = getMessageRepository().getLastMessageTime(chatId).data
                            // Fetch messages modified on the server since the last local update
                            if (localModifiedTime == null || localModifiedTime < lastModifiedTime) {
                                if (fromServerTime == null) {
                                    fromServerTime = lastMessageTime?.serverTime
                                }
                                if (fromServerTime != null && conversationId != null) {
                                    syncMessageHistory(
                                        acknowledgementKey,
                                        conversationId,
                                        chatId,
                                        referenceId,
                                        fromServerTime,
                                        lastModifiedTime,
                                        99
                                    )
                                }
                            }
                        }
                    } else {
                        // The first response is checked only when the page has more than one item
                        // and its sequence id is not 1. The last response is always checked, so a
                        // one-item page is checked once, through lastResponse.
                        var firstResponse = responseData.firstOrNull()
                        if (firstResponse != null) {
                            val sequenceId = firstResponse.sequenceId
                            if (sequenceId != null && sequenceId == 1L || responseData.size <= 1) {
                                firstResponse = null
                            }
                            if (firstResponse != null) {
                                saveMessageResponse(firstResponse, chatId)
                            }
                        }
                        val lastResponse = responseData.lastOrNull()
                        if (lastResponse != null) {
                            saveMessageResponse(lastResponse, chatId)
                        }
                    }

                    // zldt syncs never change stored sync times. Non-Top syncs store the last
                    // response's server time under their own type. A first Bottom page that
                    // reports no more data also marks Top with -2, and a Top sync with no more
                    // data marks itself -2.
                    if (!isZldtSync) {
                        if (syncType != SyncType.Top) {
                            if (syncType == SyncType.Bottom && syncTime.isNull() && !response.moreDataAvailable) {
                                updateSyncTime(chatId, SyncType.Top, -2L)
                            }
                            // A page whose last response has no server time stores null under this
                            // type.
                            updateSyncTime(chatId, syncType, responseData.lastOrNull()?.serverTime)
                        } else if (!response.moreDataAvailable) {
                            updateSyncTime(chatId, syncType, -2L)
                        }
                    }

                    // Resumed Bottom syncs and ScrollToMessage reconcile the stored unsynced times
                    // against this page instead of replacing them.
                    if (syncType == SyncType.ScrollToMessage ||
                        syncType == SyncType.Bottom && syncTime.isNotNull() && (syncTime as Long) > 0L
                    ) {
                        val localDataSource = getMessageRepository()
                        val unSyncedTimes = getConversationsLocalDataSource().getUnSyncedTimeList(chatId).data
                        localDataSource.updateUnSyncedTimes(chatId, messageEntities, unSyncedTimes)
                    } else {
                        // Other syncs collect every entity's server time. LoadMore reverses the
                        // list, e.g. [30, 20, 10] becomes [10, 20, 30], and saves its entities
                        // here because the branch above did not.
                        val serverTimes = messageEntities.map { it.time.serverTime }.toMutableList()
                        if (syncType == SyncType.LoadMore) {
                            serverTimes.reverse()
                            getMessageRepository().saveMessages(messageEntities)
                        }
                        // Goes through syncChatTimes with updateToServer=true, so the unsynced
                        // list read back afterwards is also handed to the message store.
                        saveUnSyncedTimes(chatId, serverTimes)
                    }
                    // Moves the chat's last message time forward when this sync stored a newer
                    // message.
                    updateChatState(acknowledgementKey, chatId)
                }
            }
        }

        // A null chatId returns the response's status with null data, after logging the null.
        if (chatId == null) {
            trackDebugInfo(DebugInfo.NullValue("chatId is null on mapData of syncMessages in MessagesRepository"))
            return (response as SalesIQResponse<MessageSyncData?>).copy(data = null).toResult() as Result<MessageSyncData>
        }
        // The first field of the sync data (true from getMessageSyncData) becomes the response's
        // moreDataAvailable for Bottom syncs and false for every other type.
        val syncDataResult = getMessageSyncData(chatId)
        if (syncDataResult.data != null) {
            val syncData = syncDataResult.data
            if (syncData != null) {
                return (response as SalesIQResponse<MessageSyncData?>).copy(
                    data = syncData.copy(if (syncType == SyncType.Bottom) response.moreDataAvailable else false)
                ).toResult() as Result<MessageSyncData>
            }
        } else {
            // A failed local lookup is logged with its stack trace and also falls through to a
            // result with null data.
            val stackTrace = syncDataResult.error?.stackTraceToString()
            trackDebugInfo(
                DebugInfo.NullValueWithCause(
                    "MessagesSyncData is null on mapData of syncMessages in MessagesRepository",
                    stackTrace
                )
            )
        }
        return (response as SalesIQResponse<MessageSyncData?>).copy(data = null).toResult() as Result<MessageSyncData>
    }

    // Stores the given sync times; when updateToServer is set, the still unsynced times are handed to the message store.
    suspend fun syncChatTimes(chatId: String, timeList: List<Long>?, updateToServer: Boolean) {
        // A null list leaves the stored times as they are. The unsynced list is read back and
        // passed on only when updateToServer is true.
        timeList?.let {
            conversationsLocalDataSource.syncTimeList(chatId, it)
        }
        if (!updateToServer) return
        chatRepository.updateSyncTimes(
            chatId,
            conversationsLocalDataSource.getUnSyncedTimeList(chatId).getValueOrNull()
        )
    }

    /**
     * The second value is true only when the stored Top sync time is the -2 marker that
     * syncMessages writes. A missing time gives false, and a thrown exception is logged and
     * becomes a failure.
     */
    override suspend fun getMessageSyncData(chatId: String?): Result<MessageSyncData> = runCatching {
        val earliestMessageTime =
            conversationsLocalDataSource.getSyncTime(chatId, SyncType.Top).getValueOrNull()
        MessageSyncData(
            true,
            earliestMessageTime != null && earliestMessageTime == -2L
        )
    }.onFailure { LiveChatUtil.log(it) }.toResult()

    /**
     * A failed lookup stays a failure; on success, collectors of the wrapped flow receive domain
     * messages.
     */
    override suspend fun fetchMessageWithType(
        callId: String,
        chatId: String,
        messageType: Message.MessageType,
    ): Result<MessageFlow> {
        return chatRepository.getMessageFlow(callId, chatId, messageType).map {
            MessageFlow(it, this)
        }
    }

    /**
     * If a stored feedback message exists for the same acknowledgement key and chat, that stored
     * message is saved again with only its attachment taken from message. Otherwise message is
     * saved as given. Only the first feedback row counts.
     */
    override suspend fun updateMessage(message: Message): Result<Message> {
        val feedback =
            chatRepository.getMessageFlow(message.acknowledgementKey, message.chatId, Message.MessageType.Feedback)
                .getValueOrNull()?.value?.firstOrNull()

        val msgToBeUpdated = feedback?.let {
            it.toMessage(application, gson, isFeedbackExpired = isFeedbackExpired)
                ?.copy(attachment = message.attachment)
        } ?: message

        // A missing current chat id is stored as "".
        return chatRepository.saveMessage(
            MessageEntityMapper.toEntity(msgToBeUpdated, gson, conversationContextStore.currentChatId ?: ""),
            updateProgress = true
        )

    }

    /**
     * Fetches one page starting at fromTime. With moreDataAvailable it records lastModifiedTime
     * and returns before saving the page. Otherwise it saves the mapped page and then records the
     * time.
     */
    suspend fun syncMessageHistory(
        zuid: String?,
        channelId: String,
        conversationId: String?,
        visitorId: String?,
        fromTime: Long,
        lastModifiedTime: Long,
        limit: Int,
    ) {
        val currentUser = conversationContextStore.currentConversationId
        // Nothing is fetched without a current conversation id; that id is then sent as the
        // visitorId argument.
        if (!currentUser.isNotNullOrEmpty()) return

        val response = messageDataSource.fetchMessageHistory(
            visitorId = currentUser!!,
            conversationId = channelId,
            limit = limit,
            null,
            null,
            null,
            fromTime = fromTime
        )

        // A failed request returns quietly, so the stored modification time stays old and a later
        // sync can try again.
        if (!response.isSuccess) return

        if (response.moreDataAvailable) {
            conversationsLocalDataSource.updateMessageLastModifiedTime(conversationId, lastModifiedTime)
            return
        }

        val messages = response.data?.let {
            MessageListMapper.toEntities(
                it,
                application = application,
                chat = conversationsLocalDataSource.getChat(conversationId),
                zuid = zuid,
                appId = channelId,
                chatId = conversationId,
                visitorId = visitorId,
                currentChatId = conversationContextStore.currentChatId,
                gson = gson
            )
        }

        // A response without data saves nothing, but the modification time below is still
        // recorded.
        messages?.let {
            chatRepository.saveMessages(it)
        }

        conversationsLocalDataSource.updateMessageLastModifiedTime(conversationId, lastModifiedTime)
    }

    /**
     * The entity is built with the current chat id, or "" when there is none, before the store
     * decides how to save it.
     */
    override suspend fun saveMessage(
        message: Message,
        updateProgress: Boolean
    ): Result<Message> {
        val entity = MessageEntityMapper.toEntity(
            message = message,
            gsonParser = gson,
            currentChatId = conversationContextStore.currentChatId ?: ""
        )
        return chatRepository.saveMessage(entity, updateProgress)
    }

    /**
     * Keys are conversation ids, with null mapped to "". The first entry for messageId is removed
     * and re-added at the end with the new progress, and null progress deletes it. An emptied list
     * drops the key. For example, [a:40] with (a, 70) gives [a:70]; then (b, 10) gives [a:70,
     * b:10]; then (a, null) gives [b:10].
     */
    fun updateMessageProgress(conversationId: String?, messageId: String?, progress: Int?) {
        scope.launch {
            // remoteClient is messagesState under a cast, so this map is what
            // getMessagesFlow(conversationId) emits.
            val progresses = remoteClient.value.toMutableMap()
            val list = progresses[conversationId.orEmpty()]?.toMutableList()
            val update = list?.let { list1 ->
                val msgProgress = list1.indexOfFirst { it.messageId == messageId }
                val currentStatus: MessageProgress? = if (msgProgress > -1) {
                    // With progress, the removed entry comes back as a copy; with null, it stays
                    // removed.
                    list1.removeAt(msgProgress).let { if (progress != null) it.copy(progress = progress) else null }
                } else {
                    null
                }
                // A message not yet listed gets a new entry only for non-null progress, and its
                // messageId must then be non-null.
                val updated = currentStatus ?: if (progress != null) MessageProgress(
                    messageId!!,
                    progress
                ) else null

                if (updated != null) {
                    list1.add(updated)
                }

                list1
            } ?: if (progress.isNotNull()) {
                mutableListOf(MessageProgress(messageId!!, progress!!))
            } else {
                null
            }

            if (update?.isNotEmpty() == true) {
                progresses[conversationId.orEmpty()] = update
            } else {
                progresses.remove(conversationId.orEmpty())
            }
            // toMutableMap returns a LinkedHashMap, which is a HashMap, so this cast succeeds.
            remoteClient.value = progresses as HashMap<String, List<MessageProgress>>
        }
    }

    /**
     * A failed lookup stays a failure; on success, the flow is wrapped so rows arrive as domain
     * messages.
     */
    override suspend fun getConversationsSyncState(): Result<RoomMessageFlow> {
        return chatRepository.getConversationSyncState().map {
            RoomMessageFlow(it, this)
        }
    }

    suspend fun fetchMessageEntities(
        callId: String,
        chatIds: List<String>,
        messageType: Message.MessageStatus
    ) = chatRepository.getMessageEntities(callId, chatIds, messageType)

    /**
     * Only video, audio, file and image messages with a recorded positive local file size are
     * considered. The ids whose file delete returned false are passed to deleteAttachments.
     */
    override suspend fun deleteLocalAttachments(
        conversationId: String,
        chatId: String
    ): Result<Boolean> {
        val messageTypes = listOf(
            Message.MessageType.Video,
            Message.MessageType.Audio,
            Message.MessageType.File,
            Message.MessageType.Image
        )

        val messages = chatRepository.getMessagesByTypes(
            conversationId = conversationId,
            chatId = chatId,
            types = messageTypes
        ).toMessages(application, gson, isFeedbackExpired = isFeedbackExpired)
            .filter { (it.extras?.localFileSize ?: 0L) > 0L }

        // Ids of messages whose local file could not be deleted
        val messageIdErrors = mutableListOf<String>()

        // A message without a local path is skipped and not counted. File.delete also returns
        // false for a file that is already gone, which adds that id to the list.
        messages.forEach { message ->
            message.extras?.localFilePath?.let { localFilePath ->
                if (!File(localFilePath).delete()) {
                    messageIdErrors.add(message.id)
                }
            }
        }
        return chatRepository.deleteAttachments(conversationId, messageIdErrors)
    }

    /**
     * Sets the per-type sync time, including the -2 marker. The (chatId, Long) overload below
     * writes to the sync time list instead.
     */
    suspend fun updateSyncTime(
        id: String?,
        limit: SyncType,
        time: Long?
    ) {
        conversationsLocalDataSource.updateSyncTime(id, limit, time)
    }

    /**
     * New sends first insert a local row. Edits and replies without a unique id are then rejected.
     * The API call follows, and its response is returned as the result. Success clears progress
     * and moves unconfirmed messages to WaitingForWms with a delayed check; failure is routed by
     * error code.
     */
    override suspend fun sendMessage(
        chatId: String?,
        conversationId: String?,
        acknowledgementKey: String?,
        messageId: String?,
        messageUniqueId: String?,
        message: String?,
        messageType: Message.MessageType?,
        converse: Message.Attachment?,
        contextData: Message.Extras?,
        reply: Message.RespondedMessage?,
        files: List<File>?,
        retryType: RetryType?,
        isEditMsgCallBack: Boolean,
        isReplyMsgCallBack: Boolean
    ): DataResult<Unit> {
        val screenName = appDataSource.getScreenName()
        // Unlike block, this callback keys progress by the conversation being sent.
        val onProgress: (String, Int?) -> Unit = { progressMessageId, progress ->
            updateMessageProgress(
                conversationId,
                progressMessageId,
                progress
            )
        }
        // Fails before any local insert, so no row exists for a send without a screen name.
        if (screenName == null) {
            return SalesIQResponse.failed<Unit>(Throwable("screenName must not be null for sendMessage()")).toResult()
        } else {
            // New messages are stored locally first; retries and edits already have a local copy
            if (retryType == null && !isEditMsgCallBack) {
                // Messages with an attachment or files start as Uploading, or as Failure when the
                // recorded local size is 51200000 or more. Text-only messages start as Sending.
                val status = if (converse.isNotNull() || !files.isNullOrEmpty()) {
                    if (contextData?.localFileSize.toString().toLongSafely() >= 51200000L) {
                        Message.MessageStatus.Failure
                    } else {
                        Message.MessageStatus.Uploading
                    }
                } else {
                    Message.MessageStatus.Sending
                }
                // Looks up a stored message with the same unique id. It is passed as
                // additionalData, and insertMessage stores its JSON on the new row.
                val existingMessage =
                    getMessageRepository().findMessage(
                        acknowledgementKey,
                        conversationId,
                        null,
                        messageUniqueId,
                        null
                    ).data
                // messageId is passed as the client time, and insertMessage derives the row's id,
                // client id and timestamps from it.
                insertMessage(
                    chatId,
                    conversationId,
                    acknowledgementKey,
                    messageId,
                    message,
                    messageType,
                    status,
                    converse,
                    contextData,
                    reply,
                    existingMessage,
                    null
                )
            }

            // Checked after the insert, so a reply with a null unique id is already stored locally
            // when this failure is returned.
            if ((isEditMsgCallBack || isReplyMsgCallBack) && messageUniqueId == null) {
                return DataResult.failure(
                    Throwable("Message unique Id must be a non null value to ${if (isEditMsgCallBack) "edit " else "reply to "} a message")
                )
            }

            val rawResponse: SalesIQResponse<Unit>
            // System property used to simulate a failed send
            if (System.getProperty("force_fail_message_sending", "false")?.toBooleanStrictOrNull() == true) {
                rawResponse =
                    SalesIQResponse.failed(Throwable("Message sending failed for testing"))
            } else {
                val remoteDataSource = getMessageDataSource()
                val visitorId = appDataSource.getVisitorId()
                val visitorName = appDataSource.getVisitorName()
                val replyJson = reply?.let { getGson().toJson(it) }?.toJsonObject()
                // Explicit files take precedence; otherwise the single local file from extras is
                // uploaded, and with neither, no file is sent.
                val filesToUpload = files ?: contextData?.localFilePath?.let { listOf(File(it)) }
                val fileName = if (contextData?.uploadFileType == UploadFileType.VoiceNote) {
                    "Voice note.mp3"
                } else {
                    converse?.fileName
                }
                val uploadFileType = contextData?.uploadFileType ?: UploadFileType.Text
                // true for a WMS-failed retry and null otherwise, never false.
                val isWmsFailedRetry = true.takeIf { retryType == RetryType.WmsFailedRetry }
                rawResponse =
                    remoteDataSource.sendMessage(
                        screenName,
                        acknowledgementKey,
                        messageId,
                        visitorId,
                        visitorName,
                        messageUniqueId,
                        message,
                        replyJson,
                        filesToUpload,
                        fileName,
                        uploadFileType,
                        converse?.type,
                        onProgress,
                        isEditMsgCallBack,
                        isReplyMsgCallBack,
                        isWmsFailedRetry
                    )
            }

            if (rawResponse.isSuccess) {
                // Progress is cleared only for sends that carried an attachment, files or a local
                // file path.
                if ((converse ?: files ?: contextData?.localFilePath) != null) {
                    updateMessageProgress(conversationId, messageId, null)
                }
                // Reading the row and setting WaitingForWms happen under the lock that
                // checkWmsDelay also takes, so its later check sees a finished status update.
                MutexHolder.writeLock.withLock {
                    val messageRoom =
                        getMessageRepository().getMessage(
                            acknowledgementKey,
                            conversationId,
                            null,
                            null,
                            messageId
                        ).data
                    // A message the realtime feed already confirmed (Sent) counts as received.
                    val sentMessage = messageRoom?.toMessage(application, getGson())?.takeIf { it.status != Message.MessageStatus.Sent }
                    LiveChatUtil.log(
                        "WmsDelay Message sent in API, ${if (sentMessage != null) "Message is yet to be received from WMS" else "Message has been received from WMS"}"
                    )
                    // A stored message not yet Sent waits for confirmation and gets a delayed
                    // check. A missing row, or one already Sent, is left unchanged.
                    if (sentMessage != null) {
                        getMessageRepository().updateMessageStatus(
                            conversationId,
                            messageId,
                            Message.MessageStatus.WaitingForWms
                        )
                        checkWmsDelay(acknowledgementKey, conversationId, messageId)
                    }
                }
            } else {
                // A missing error object becomes one with code -1, so the handling below still
                // runs.
                val error = rawResponse.error ?: SalesIQResponse.Error(
                    errorResponse = SalesIQResponse.Error.ErrorResponse(
                        SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")
                    )
                )
                // handleError sees every non-null code first; the when below then decides what
                // happens to the message.
                error.code?.let {
                    getConversationsLocalDataSource().handleError(
                        acknowledgementKey,
                        it
                    )
                }
                // SyncMessagesError starts a Bottom sync instead of marking the message.
                // Chat-missing and chat-inactive errors mark failure through ChatRepository. Any
                // other code marks only this message as Failure.
                when (error.code) {
                    SyncMessagesError.code -> syncMessages(
                        chatId,
                        acknowledgementKey,
                        conversationId,
                        null,
                        null,
                        null,
                        null,
                        false,
                        SyncType.Bottom,
                        false,
                        false
                    )
                    ChatMissingError.code, ChatInactiveError.code ->
                        getChatRepository().markMessageFailed(conversationId, acknowledgementKey)
                    else -> getMessageRepository().updateMessageStatus(
                        conversationId,
                        messageId,
                        Message.MessageStatus.Failure
                    )
                }
            }
            // Returned whatever the local handling above did.
            return rawResponse.toResult()
        }
    }

    /**
     * Writes to the chat's sync time list; saveMessageResponse calls it for a server time that was
     * missing locally.
     */
    suspend fun updateSyncTime(chatId: String?, syncTime: Long) {
        conversationsLocalDataSource.updateSyncTimeList(chatId, syncTime)
    }

    override suspend fun updateMessageStatus(
        chatId: String?,
        messageId: String?,
        status: Message.MessageStatus?
    ) = getMessageRepository().updateMessageStatus(chatId, messageId, status)

    /**
     * Fails without touching storage when the visitor has no WMS id.
     */
    suspend fun retryWmsMessage(
        chatId: String?,
        messageId: String?
    ): SalesIQResult<Message> {
        val wmSid = conversationContextStore
            .getVisitorWmsId()
            ?: return SalesIQResult.fromThrowable(Throwable("Visitor WmsId must not be null"))

        return getMessageRepository()
            .retryWmsMessage(
                chatId,
                wmSid,
                messageId
            )
            ?: return SalesIQResult.fromThrowable(Throwable("Visitor WmsId must not be null"))
    }

    /**
     * Only changes the progress entry, and a null progress removes it; the stored status is not
     * touched. The update is launched asynchronously, so success means the launch happened, not
     * that the map has already changed.
     */
    override fun markMessageFailed(
        chatId: String,
        messageId: String,
        progress: Int?
    ): SalesIQResult<Unit> {
        return runCatching {
            updateMessageProgress(chatId, messageId, progress)
        }.onFailure { LiveChatUtil.log(it) }.toSalesIQResult()
    }

    // Returns null without a message id; the sync time moves on only when the lookup reports false.
    private suspend fun saveMessageResponse(response: MessageResponse, chatId: String?): Boolean? {
        // Returns null only when the response has no message id.
        val id = response.messageId ?: return null
        // takeIf keeps only a false answer, so missingMessage is non-null exactly when the lookup
        // succeeded and reported the message absent.
        val missingMessage = getMessageRepository().containsMessage(chatId, id).valueOrNull?.takeIf { !it }

        if (missingMessage != null) {
            val serverTime = response.serverTime
            updateSyncTime(chatId, serverTime)
        }
        return missingMessage != null
    }

    /**
     * An unchained message is marked failed alone. For a chained message, every message in the
     * chain is marked failed and its progress cleared, using the caller's chatId. Missing rows or
     * empty chains end quietly with success, and exceptions are logged into a failure.
     */
    override suspend fun handleFailedMessage(chatId: String?, messageId: String?): SalesIQResult<Unit> {
        return runCatching {
            val messageTable = getMessageRepository().getMessage(null, chatId, null, messageId = messageId)
                .valueOrNull ?: return@runCatching
            val failedMessage = messageTable.toMessage(
                application,
                gson,
                isFeedbackExpired = isFeedbackExpired
            ) ?: return@runCatching

            if (failedMessage.extras?.chainedMessageIds.isNullOrEmpty()) {
                setMessageFailed(chatId, messageId)
                return@runCatching
            }

            // A chained message fails together with every message of its chain.
            val chainedEntities = getMessageRepository().getMessagesByIds(
                failedMessage.extras?.chainedMessageIds!!
            ).takeIf { it.isNotEmpty() } ?: return@runCatching

            val messageList = chainedEntities.toMessages(
                application,
                gson,
                isFeedbackExpired = isFeedbackExpired
            ) ?: return@runCatching

            messageList.firstOrNull()?.chatId?.let { messagesChatId ->
                val messageIds = messageList.map { message ->
                    message.id
                }

                fetchMessageEntities(
                    messagesChatId,
                    messageIds,
                    Message.MessageStatus.Failure
                )
            }

            messageList.forEach { message ->
                setMessageFailed(chatId, message.id)
            }
        }.onFailure { LiveChatUtil.log(it) }.toSalesIQResult()
    }

    /**
     * sessionManager uses data!!, so observeMessages without data throws inside runCatching and
     * comes back as a logged failure.
     */
    override fun getLocalMessages(
        chatId: String
    ) = runCatching {
        sessionManager.map { messages -> messages.filter { message -> message.chatId == chatId } }
    }.onFailure { LiveChatUtil.log(it) }.toSalesIQResult()

    override suspend fun clearChatMessages(chatId: String?) =
        getMessageRepository().clearMessages(chatId)

    /**
     * Deletes on the server only; the local row is untouched here, unlike the three-argument
     * deleteMessage.
     */
    override suspend fun deleteMessage(
        chatId: String?,
        messageId: String?
    ): SalesIQResult<Unit> {
        val screenName = conversationContextStore.getScreenName()

        // With a null screen name the error message ends in "screenName.".
        return if (screenName.isNullOrEmpty()) {
            SalesIQResponse.failed<Unit>(
                Throwable(
                    "The following variable must not be null for delete message (DELETE): " +
                            joinPairs(ArrayList<Pair<String?, String>>().apply { add(Pair(screenName, "screenName")) })
                )
            ).toResult()
        } else {
            messageDataSource
                .deleteMessage(
                    screenName,
                    chatId,
                    messageId
                ).toResult()
        }
    }

    override suspend fun fetchAllMessages(): SalesIQResult<List<Message>?> {
        return getMessageRepository().getAllMessages().map { entities ->
            entities.toMessages(
                application,
                gson,
                isFeedbackExpired = isFeedbackExpired
            )
        }
    }

    /**
     * Extras are stored as JSON; null extras store null.
     */
    override suspend fun updateMessageExtras(
        chatId: String?,
        messageId: String?,
        extras: Message.Extras?
    ) = getMessageRepository().updateExtras(
        chatId,
        messageId,
        extras?.let { gson.toJson(it) }
    )

    /**
     * The outer map works on the result and the inner one on the flow. Each emitted row is
     * converted, and a missing row emits null.
     */
    override fun getLocalChat(
        chId: String?,
        chatId: String
    ) = getMessageRepository().observeMessage(
        chId,
        chatId
    ).map { messageFlow ->
        messageFlow.map { entity ->
            entity?.toMessage(
                application,
                gson,
                isFeedbackExpired = isFeedbackExpired
            )
        }
    }

    override suspend fun updateMessageFlag(
        chatId: String?,
        messageId: String?,
        isRead: Boolean?
    ) = getMessageRepository().updateReadStatus(
        chatId,
        messageId,
        isRead
    )

    /**
     * Updates local messages in the database.
     * @param messages The list of messages to update.
     * @param isHidden When not null, its negation is stored in each message's hidden flag.
     * @return A successful result once all messages are stored.
     */
    override suspend fun updateLocalMessages(
        messages: List<Message>?,
        isHidden: Boolean?
    ): Result<Unit> {
        val gson = getGson()
        // The visitor id is "" when the session has none.
        messageEntitiesFromMessages(
            messages,
            gson,
            conversationContextStore.getVisitorId() ?: ""
        ).forEach { messageEntity ->
            var preservedClientTime: Long? = null
            // Reads the stored copy of this message, so its client time is carried over
            // to the incoming entity.
            getMessageRepository().getMessage(null, messageEntity.chatId, null, messageId = messageEntity.messageId)
                .getOrNull()?.let { existing ->
                    if (existing.time != null) {
                        // A stored client time of -1 counts as unset. For example, stored 1500
                        // replaces the incoming client time with 1500, while stored -1 keeps the
                        // incoming one.
                        preservedClientTime = existing.time.clientTime
                            .toLong()
                            .takeIf { value -> value != -1L }
                    }
                }

            val enrichedMessage = preservedClientTime?.let { message ->
                messageEntity.copy(
                    time = messageEntity.time.copy(
                        clientTime = message
                    )
                )
            } ?: messageEntity
            val finalMessage = isHidden?.let { message ->
                enrichedMessage.copy(
                    hidden = !message
                )
            } ?: enrichedMessage

            // Messages are written one by one, so an exception midway leaves the earlier ones
            // stored.
            getMessageRepository().insertMessage(finalMessage, true)
        }
        return Result.success(Unit)
    }

    /**
     * Read, edit and delete come from the session. Reply reads a system property that defaults to
     * "true", and because equals is case-sensitive, "TRUE" disables it. Actions not listed are
     * enabled.
     */
    override fun isActionEnabled(messageAction: MessageAction): Result<Boolean> {
        val result = when (messageAction) {
            MessageAction.Read -> conversationContextStore.isReadEnabled()
            MessageAction.Edit -> conversationContextStore.isEditEnabled()
            MessageAction.Reply -> System.getProperty("is_mobilisten_reply_enabled", "true")
                .equals("true")

            MessageAction.Delete -> conversationContextStore.isDeleteEnabled()
            else -> true
        }
        return Result.success(result)
    }

    /**
     * Fetches the InlineForm message and stores it again as a text message
     * whose meta is no longer marked as an inline form.
     * @param chatId The ID of the chat.
     * @return Result indicating success or failure.
     */
    override suspend fun fetchInlineFormMessage(chatId: String?): Result<Unit> {
        // Only the first stored inline-form message is used. An empty list leaves the stored
        // messages unchanged and still returns success.
        var inlineFormMessage: Message? = null
        val response = getMessageRepository().observeMessagesOfType(
            null,
            chatId,
            Message.MessageType.InlineForm
        )

        if (response.isSuccess) {
            val liveChatMessage = response.getOrNull() as StateFlow<*>
            val meta = (liveChatMessage.value as List<*>?)
                ?.takeIf { message -> message.isNotEmpty() }?.let { message ->
                    inlineFormMessage =
                        (message.firstOrNull() as MessageEntity?)?.toMessage(application, getGson(), isFeedbackExpired = isFeedbackExpired)
                    // Round-trips the meta through JSON into a Message.Meta, so it can be copied
                    // with isInlineForm set to false before it is stored as Text.
                    getGson().deserialize(getGson().toJson(inlineFormMessage?.meta), Message.Meta::class.java)
                }?.copy(isInlineForm = false)
            inlineFormMessage?.let { message ->
                val inlineFormMessageEntity = message.copy(messageType = Message.MessageType.Text, meta = meta)
                    .toMessageEntity(getGson(), conversationContextStore.getVisitorId() ?: "")
                getMessageRepository().updateMessage(inlineFormMessageEntity)
            }
        }
        // A failed lookup result is passed through unchanged.
        return if (response.isSuccess) {
            response.cast(Unit)
        } else {
            @Suppress("UNCHECKED_CAST")
            response as Result<Unit>
        }
    }

    /**
     * Returns [block] as a [Result], logging any failure.
     */
    override suspend fun getBlock(): Result<(String, Int?) -> Unit> {
        // Reading a stored lambda cannot throw, so this result is a success.
        return runCatching {
            block
        }.onFailure { exception ->
            LiveChatUtil.log(exception)
        }.toResult()
    }

    /**
     * Inserts a new message into the database.
     */
    suspend fun insertMessage(acknowledgementKey: String?, chatId: String?, conversationId: String?, clientTime: String?, text: String?, type: Message.MessageType?, messageStatus: Message.MessageStatus, attachment: Message.Attachment?, extras: Message.Extras?, respondedMessage: Message.RespondedMessage?, additionalData: MessageEntity?, meta: Message.Meta?) {
        // Text is stored as the JSON {"text": ...}, and the row is marked local. clientTime
        // becomes the message id, the client id and the time source. For example, "1000" gives
        // message id "1000" and server time 1000, while null gives message id "" and the current
        // time.
        val messageObject = text?.let { JsonObject().apply { addProperty("text", it) }.toString() }
        getMessageRepository().insertMessage(
            MessageEntity(
                acknowledgementKey = acknowledgementKey,
                chatId = chatId,
                conversationId = conversationId,
                messageId = clientTime.orEmpty(),
                status = messageStatus.ordinal,
                type = (type ?: Message.MessageType.Text).getStringValue(),
                clientMessageId = clientTime,
                serverMessageId = "",
                time = MessageEntity.Time(
                    serverTime = clientTime?.toLongOrNull() ?: getCurrentTime(),
                    formattedTime = clientTime?.toLongOrNull()?.toPrettyTime()
                        ?: getCurrentTime().toPrettyTime()
                ),
                sender = getGson().toJson(Message.SenderInfo(sender = conversationContextStore.getVisitorName(), senderId = getSenderId(conversationContextStore.getVisitorName()))),
                message = messageObject,
                messageDigest = messageObject?.toMessageDigest(),
                plainText = text?.let { splitMessageText(it) }?.let { getGson().toJson(it) },
                visitorId = conversationContextStore.getVisitorId(),
                attachment = attachment?.let { getGson().toJson(attachment) },
                meta = meta?.let { getGson().toJson(meta) },
                respondedMessage = respondedMessage?.let { getGson().toJson(respondedMessage) },
                extras = extras?.let { getGson().toJson(extras) },
                additionalData = getGson().toJson(additionalData),
                isLocalMessage = true
            ),
            true
        )
    }

    /**
     * Deletes a message from the database after removing the attachments of it
     * (or of its chained messages), then deletes the conversation once it has no messages left.
     * @param chatId The ID of the chat.
     * @param messageId The ID of the message (optional).
     * @param includeChained Whether the chained messages of a chained message are deleted too.
     * @return The result of deleting the message.
     */
    override suspend fun deleteMessage(chatId: String?, messageId: String?, includeChained: Boolean): Any? {
        // Attachments are removed while the message can still be read; a message that is not found
        // goes straight to the row delete. With includeChained, a chained message's files are
        // deleted, and its chain rows are removed using the first chained message's chat id.
        getMessageRepository().getMessage(null, chatId, null, messageId = messageId).getOrNull()
            ?.toMessage(application, getGson(), isFeedbackExpired = isFeedbackExpired)
            ?.let { message ->
                if (!includeChained || !message.isChainedMessage()) {
                    deleteLocalAttachment(message)
                } else {
                    val chainedMessages = getMessageRepository()
                        .getMessagesByIds(message.extras?.chainedMessageIds!!)
                        .toMessages(application, getGson(), isFeedbackExpired = isFeedbackExpired)
                    chainedMessages.forEach { chainedMessage ->
                        deleteLocalAttachment(chainedMessage)
                    }
                    chainedMessages.firstOrNull()?.let { firstMessage ->
                        getMessageRepository().deleteMessages(
                            firstMessage.chatId,
                            chainedMessages.map { chainedMessage -> chainedMessage.id }
                        )
                    }
                }
            }
        // The requested row itself is deleted in every case.
        val result = getMessageRepository().deleteMessage(chatId, messageId)
        // The conversation is deleted only when the observed list exists and is empty; a missing
        // flow leaves the conversation in place.
        val remainingMessages = (getMessageRepository().observeMessages(null, chatId).getOrNull() as StateFlow<*>?)
            ?.value as List<*>?
        if (remainingMessages != null && remainingMessages.size == 0) {
            getConversationsLocalDataSource().delete(chatId)
        }
        return result
    }

    /**
     * Looked up on each access, so after ChatSessionStore.clearInstance the next access gets a
     * fresh store.
     */
    internal val chatSessionStore: ChatSessionStore
        get() = ChatSessionStore.getOrCreateInstance()

    override suspend fun updateMessageType(screenName: String, chatId: String, type: Message.MessageType?) =
        getMessageRepository().updateMessageType(screenName, chatId, type)

    val chatSession: ChatSession
        get() = lazyChatSession.value

    /**
     * Sends a visitor's answer to the ongoing form. On success, the server's next question is
     * cached, and it may be answered automatically through recursion when the answer is already
     * known. On a form-context-completed error, the forms are cleared, a department is assigned if
     * the chat had none, and completion is declared only when the department's online state
     * matches the stored app status.
     */
    override suspend fun sendOngoingFormMessage(
        chatId: String,
        messageId: String,
        text: String,
        screenName: String,
        messageType: Message.MessageType?,
        responded: Boolean,
        completed: Boolean,
        retry: Boolean,
    ): Result<Unit> {
        // Starts from responded and can become true below when the chat's department is already
        // settled.
        var isDepartmentSelected = responded
        var departmentStatusDiffers = false
        // Holds an automatic answer's result, which replaces this call's own result at the end.
        var result: Result<Unit>? = null

        val session: ChatSession = chatSession
        val appId = session.getAppId()
        val formId: String? = session.getFormId()
        // Both the app id and the form id must be present before anything is inserted or sent.
        if (!(isNotNull(appId) && isNotNull(formId))) {
            return SalesIQResponse.failed<Unit>(Throwable("Screen name is null for logDebugInfo")).toResult()
        }

        // A skipped question is sent with a responded message of type Skip and text "-"; other
        // types send none.
        val respondedMessage = if (messageType == Message.MessageType.Skip) {
            Message.RespondedMessage(Message.MessageType.Skip, "-")
        } else {
            null
        }
        // retry=true skips the local insert, and the automatic answer below always passes true.
        if (!retry) {
            // Skip and a null type are both stored as Text; the meta marks the row as a form
            // message.
            val insertType = (if (messageType == Message.MessageType.Skip) null else messageType)
                ?: Message.MessageType.Text
            val meta = fromJsonSafely(
                gson,
                JsonObject().apply { addProperty("form_msg", true) },
                Message.Meta::class.java
            )
            insertMessage(
                chatId,
                messageId,
                null,
                screenName,
                text,
                insertType,
                Message.MessageStatus.Sending,
                null,
                null,
                respondedMessage,
                null,
                meta
            )
        }
        // Records this chat as the ongoing conversation context before the request is made.
        session.putValue(PreferenceKey.OngoingConversationContextAcknowledgementKey, chatId, true)
        val respondedMessageJson = respondedMessage?.let { gson.toJsonTree(it) }?.asJsonObject
        val response = getMessageDataSource().sendFormMessage(
            appId!!,
            formId!!,
            screenName,
            text,
            session.getVisitorId(),
            respondedMessageJson,
            completed
        )

        if (!response.isSuccess) {
            // Only the form-context-completed error gets special handling; every other error marks
            // the answer as Failure.
            val isFormContextCompleted = response.error?.code == FormErrorCode.FormContextCompleted.code
            if (isFormContextCompleted) {
                // Drops the cached form message and the online and offline forms from the session
                // store.
                chatSessionStore.formMessage = null
                chatSessionStore.forms?.remove(formKeyOf(AppStatus.Online))
                chatSessionStore.forms?.remove(formKeyOf(AppStatus.Offline))
                val chat = conversationsLocalDataSource.getChatFromAcknowledgementKey(chatId)
                if (chat != null && chat.deptid == null) {
                    // A chat without a department takes the first listed one, which is synced to
                    // the conversation store; an empty list leaves it unset.
                    val departments = DepartmentHelper.getDepartments(false, null, chat.convID)!!
                    if (departments.isNotEmpty()) {
                        val department = departments[0]
                        chat.deptid = department.id
                        chat.departmentName = department.name
                        ConversationSync.syncConversation(chat)
                    }
                }
                // A missing stored status goes through AppStatus.from(null); only Online counts as
                // online.
                val isAppOnline = AppStatus.from(
                    session.getString(PreferenceKey.OngoingConversationContextAppStatus, null).data
                ) == AppStatus.Online
                val department = DepartmentHelper.getDepartment(chat?.deptid)
                // The department's status has to match the app status the form was answered for
                if (department?.isOnline == isAppOnline) {
                    LiveChatUtil.setFormContextCompleted()
                } else {
                    departmentStatusDiffers = true
                }
                // In this error case the answer is still marked Sent, and the stored app status
                // and auto-reply flag are reset.
                getMessageRepository().updateMessageStatus(messageId, screenName, Message.MessageStatus.Sent)
                session.putValue(PreferenceKey.OngoingConversationContextAppStatus, null, true)
                session.putBoolean("is_ongoing_conversation_context_auto_reply_on", false)
            } else {
                getMessageRepository().updateMessageStatus(messageId, screenName, Message.MessageStatus.Failure)
            }
        } else {
            // The server's next question is cached. When its text is empty, it is replaced by its
            // string resource, or by "" when it has none; a null text is left as is.
            var formMessage = response.data?.let { toFormMessage(it, gson) }
            chatSessionStore.formMessage = formMessage
            getMessageRepository().updateMessageStatus(messageId, screenName, Message.MessageStatus.Sent)
            if (formMessage?.meta != null) {
                val formText = formMessage.text
                if (formText != null && formText.isEmpty()) {
                    val string = if (formMessage.stringResourceId != null) {
                        application.getString(formMessage.stringResourceId!!)
                    } else {
                        ""
                    }
                    formMessage = formMessage.copy(text = string)
                }
            }

            val chat = conversationsLocalDataSource.getChatFromAcknowledgementKey(chatId)
            // Server time plus one; createFormMessage uses it as the question's id and timestamps.
            val messageTime = TimeUtils.getServerTime() + 1L
            val pendingMessage = Ref.ObjectRef<Message?>()
            if (formMessage?.meta != null && chat != null) {
                val meta = formMessage.meta
                // With suggestions, a chat whose department name or id matches a listed department
                // (case-insensitive) counts as selected. A chat without one gets the only
                // department, and with several departments the question is kept for the visitor. A
                // non-matching department, or none with zero departments, sets nothing. Without
                // suggestions, the question is always kept.
                if (meta?.suggestions != null) {
                    val departments = DepartmentHelper.getDepartments(chat.isTriggeredChat, null, chat.convID)
                    val size = departments.size
                    if (chat.departmentName != null || chat.deptid != null) {
                        for (index in 0 until size) {
                            val department = departments[index]
                            if (department.name.equals(chat.departmentName, true) ||
                                department.id.equals(chat.deptid, true)
                            ) {
                                LiveChatUtil.log("onDepartmentSelected")
                                isDepartmentSelected = true
                                break
                            }
                        }
                    } else if (size == 1) {
                        val department = departments[0]
                        chat.deptid = department.id
                        chat.departmentName = department.name
                        ConversationSync.syncConversation(chat)
                        LiveChatUtil.log("onDepartmentSelected only one department available")
                        isDepartmentSelected = true
                    } else if (size > 1) {
                        pendingMessage.element = createFormMessage(chat, messageTime, formMessage)
                    }
                } else {
                    pendingMessage.element = createFormMessage(chat, messageTime, formMessage)
                }

                if (pendingMessage.element != null || isDepartmentSelected) {
                    val requestedMessages = session.getValue(
                        PreferenceKey.OngoingConversationContextRequestedMessages,
                        null
                    ).data as? HashSet<String?>
                    val inputCardType = formMessage.meta?.inputCard?.type
                    // Answers automatically when a department is settled and either this card type
                    // was asked before or the question is the department field.
                    if (isDepartmentSelected &&
                        ((requestedMessages != null &&
                            requestedMessages.contains(inputCardType?.let { Form.Message.Meta.InputCard.FieldType.toKey(it) })) ||
                            formMessage.meta?.fieldName == "department")
                    ) {
                        // Ordinary cards take the stored visitor value. A campaign card answers
                        // with the subscribed or not-subscribed string, but only when that
                        // preference exists. A missing card type answers with the chat's
                        // department name.
                        var value: String? = if (inputCardType != null && inputCardType != Form.Message.Meta.InputCard.FieldType.Campaign) {
                            inputCardValueSource.getInputFieldValue(inputCardType).data
                        } else {
                            val campaign = Form.Message.Meta.InputCard.FieldType.Campaign
                            if (inputCardType == campaign) {
                                val subscribedKey = PreferenceKey.IsCampaignSuggestionsSubscribed
                                if (session.contains(subscribedKey.key).data == true) {
                                    application.getString(
                                        if (session.getBoolean(subscribedKey.key).data == true) {
                                            R.string.campaign_suggestions_subscribed
                                        } else {
                                            R.string.campaign_suggestions_not_subscribed
                                        }
                                    )
                                } else {
                                    null
                                }
                            } else if (inputCardType != campaign) {
                                chat.departmentName
                            } else {
                                null
                            }
                        }
                        val type: Message.MessageType
                        // An empty value on a skippable question becomes a Skip answer "-". On a
                        // required question the value stays empty or null, and only null falls
                        // back to storing the question.
                        if (value.isNullOrEmpty()) {
                            if (formMessage.meta?.isSkippable == true) {
                                type = Message.MessageType.Skip
                                value = "-"
                            } else {
                                type = Message.MessageType.Text
                            }
                        } else {
                            type = Message.MessageType.Text
                        }
                        // The automatic answer may itself return a question that is answered
                        // automatically, so answers can chain.
                        if (value != null) {
                            // Answers the form question on the visitor's behalf
                            result = sendOngoingFormMessage(
                                chatId,
                                messageId,
                                value,
                                TimeUtils.getServerTime().toString(),
                                type,
                                true,
                                true,
                                true
                            )
                        } else {
                            // No value is known, so the pending question, if any, is stored for
                            // the visitor to answer.
                            persistMessage(this, pendingMessage, chat)
                        }
                    } else {
                        // Stores the question and records its card type as requested, so a later
                        // question of the same type passes the check above.
                        persistMessage(this, pendingMessage, chat)
                        val updatedRequestedMessages = requestedMessages ?: HashSet()
                        inputCardType?.let { Form.Message.Meta.InputCard.FieldType.toKey(it) }
                            ?.let { updatedRequestedMessages.add(it) }
                        session.putStringSet(
                            PreferenceKey.OngoingConversationContextRequestedMessages,
                            updatedRequestedMessages,
                            true
                        )
                    }
                }
            }
        }

        val responseResult = response.copy(data = Unit).toResult() as Result<Unit>
        // The department-differs failure overrides both the automatic answer's result and the
        // response.
        if (departmentStatusDiffers) {
            return Result.failure(
                Result.Error(
                    "Form context completed but selected department status differs with the form",
                    RepositoryErrorCode.FormContextCompletedButDepartmentStatusDiffers.code
                )
            )
        }
        return result ?: responseResult
    }

    override suspend fun getMessagesRepository(
        chatId: String?,
        messageType: Message.MessageType?
    ): Result<Int> {
        // The stored count is returned as an Int.
        return getMessageRepository().getMessageCount(chatId, messageType).map { count ->
            count.toInt().orDefault(0)
        }
    }

    fun getActionStore(): ActionStore {
        return actionStore.value
    }

    /**
     * Passes whether position is Top as a flag; any other position, or null, passes false.
     */
    override suspend fun getMessage(
        chatId: String?,
        messageId: String?,
        position: Message.MessagePosition?
    ): Result<Message?> {
        val result = getMessageRepository().findMessage(chatId, messageId, position == Message.MessagePosition.Top)
        return result.map { entity ->
            entity?.toMessage(application, getGson(), isFeedbackExpired = isFeedbackExpired)
        }
    }

    fun getConversationsLocalDataSource(): ConversationsLocalDataSource {
        return conversationsLocalDataSource
    }

    /**
     * Prefers the acknowledgement key and uses chatId only when the key is null; both null fail. A
     * null includeDeleted counts as false.
     */
    override suspend fun getLastMessage(
        acknowledgementKey: String?,
        chatId: String?,
        includeDeleted: Boolean?
    ): Result<Message?> {
        val messageRepo = getMessageRepository()
        val result = if (acknowledgementKey == null) {
            if (chatId == null) {
                return Result.failure(
                    Throwable("Both acknowledgement key and chat Id cannot be null for getLastMessage()")
                )
            }
            if (includeDeleted == true) {
                messageRepo.getLastMessageByChatIdIncludingDeleted(chatId)
            } else {
                messageRepo.getLastMessageByChatId(chatId)
            }
        } else if (includeDeleted == true) {
            messageRepo.getLastMessageByAcknowledgementKeyIncludingDeleted(acknowledgementKey)
        } else {
            messageRepo.getLastMessageByAcknowledgementKey(acknowledgementKey)
        }
        return result.map { entity ->
            entity?.toMessage(application, getGson(), isFeedbackExpired = isFeedbackExpired)
        }
    }

    fun getAttachmentStore(): AttachmentStore {
        return attachmentStore.value
    }

    /**
     * Recomputes each stored message's formatted client time, bot flag and date label, then writes
     * all rows back in one update. Nothing is written when the flow has no list.
     */
    override suspend fun refreshMessageTimeLabels(
        chatId: String?,
        cuid: String?
    ): Result<Unit> {
        val chat = LiveChatUtil.getChat(cuid)
        val messagesFlow = getMessageRepository().getMessagesFlow(chatId, cuid).value
        val messages = messagesFlow?.value
        if (messages != null) {
            val returnList = messages.mapIndexed { index, entity ->
                val message = entity.toMessage(application, getGson())
                val time = entity.time.copy(formattedClientTime = entity.time.clientTime.toFormattedTime())
                var updatedEntity = entity.copy(isBot = message?.let { isBotMessage(it) } ?: entity.isBot, time = time)
                val commandDate = LiveChatUtil.getDateDifference(
                    application,
                    updatedEntity.time.clientTime
                )
                var commandTime = updatedEntity.time.formattedClientTime
                // Messages not from today get the date label prefixed, as "<date label>, <time>";
                // today's messages keep just the time.
                if (commandDate != application.getString(StringRes.today)) {
                    commandTime = "$commandDate, $commandTime"
                }
                // Labels are set only when cuid has a chat or a waiting chat with an attender;
                // otherwise formattedTime is left as stored.
                if (chat != null || WaitingChatStore.getWaitingChatDetails(chatId)?.attenderId != null) {
                    // Only messages from other days carry the time next to the date label
                    val messageTime = if (commandDate != application.getString(StringRes.today)
                        && commandDate != application.getString(StringRes.yesterday)) commandTime else commandDate

                    // A previous time of -1 clears the label unless the message is the last in the
                    // list. A message on the same day as its previous one also gets none, unless
                    // that previous time is -2. Otherwise the message gets messageTime, so a
                    // one-message list keeps its label.
                    updatedEntity = if (updatedEntity.time.previousMessageTime == -1L
                        && index != (messages.size - 1).coerceAtLeast(0)) {
                        updatedEntity.copy(formattedTime = null)
                    } else if (LiveChatUtil.getDateDifference(application, updatedEntity.time.previousMessageTime)
                            .equals(commandDate, ignoreCase = true)
                        && updatedEntity.time.previousMessageTime != -2L) {
                        updatedEntity.copy(formattedTime = null)
                    } else {
                        updatedEntity.copy(formattedTime = messageTime)
                    }
                }
                updatedEntity
            }
            getMessageRepository().updateMessages(returnList)
        }
        return Result.success(Unit)
    }

    /**
     * JsonHelper's shared instance, distinct from the gson property.
     */
    fun getGson(): Gson {
        return JsonHelper.getGson()
    }

    override suspend fun updateMessageDetails(chatId: String?, journeyId: String?, visitId: String?): Result<Unit> {
        return getMessageRepository().updateMessageFields(chatId, null, null, journeyId, visitId)
    }

    /**
     * Triggered chats use the attender's id, name and bot flag. Other chats use the sender id
     * "form_sender" and no attender name. A blank name falls back to the form's display name, then
     * to the default attender string, so a triggered chat with attender name "  " takes the
     * display name.
     */
    fun createFormMessage(chat: SalesIQChat, timestamp: Long, formMessage: Form.Message): Message {
        var attenderName: String?
        val attenderId: String?
        val botAttender: Boolean
        if (chat.isTriggeredChat) {
            attenderName = chat.attenderName
            botAttender = chat.isBotAttender
            attenderId = chat.attenderId
        } else {
            botAttender = false
            attenderName = null
            attenderId = null
        }
        val senderId = if (attenderId == null || attenderId.trim().isEmpty()) "form_sender" else attenderId
        if (attenderName == null || attenderName.trim().isEmpty()) {
            attenderName = formMessage.displayName
        }
        if (attenderName == null || attenderName.trim().isEmpty()) {
            attenderName = application.getString(StringRes.defaultAttenderName)
        }
        val chid = chat.chid
        val sender = Message.MessageSender(attenderName, attenderName.isValidName())
        val meta = formMessage.meta
        val messageMeta = meta?.let { Form.Message.toMessageMeta(it, application, chat.convID) }
        // The input card is copied from the form meta by a JSON round-trip. hasText comes from
        // isNotNullAndEmpty on the form text.
        val updatedMeta = if (meta != null && messageMeta != null) {
            val inputCard = JsonHelper.getGson().parseJson(
                JsonHelper.getGson().toJson(meta.inputCard),
                Message.Meta.InputCard::class.java
            )
            messageMeta.copy(
                inputCard = inputCard,
                isFormMessage = true,
                hasText = formMessage.text.isNotNullAndEmpty()
            )
        } else {
            null
        }
        // The chat's chid must not be null, or this throws. The question is built as Sent Text,
        // with the timestamp string as its id.
        return Message(
            chat.convID,
            chat.visitorid,
            chid!!,
            Message.MessageType.Text,
            Message.MessageStatus.Sent,
            timestamp.toString(),
            "",
            formMessage.stringResourceId,
            formMessage.text,
            null,
            timestamp,
            timestamp,
            senderId,
            attenderName,
            sender,
            acknowledgementKey = chat.convID,
            rChatId = chat.rchatid,
            meta = updatedMeta,
            isBot = botAttender
        )
    }

    /**
     * With a rating and ShowFeedbackAfterSkip on, nothing is deleted and a failure is returned.
     * Otherwise, each rated feedback message whose chat's feedback window has passed causes that
     * chat's feedback messages to be deleted. Missing data returns success.
     */
    override suspend fun deleteFeedbackMessages(chatId: String?, hasRating: Boolean): Result<Unit> {
        if (hasRating && conversationContextStore.getBoolean(
                PreferenceKeys.forFlag(PreferenceFlag.ShowFeedbackAfterSkip)
            ).value == true
        ) {
            return Result.failure(Result.Error("ShowFeedbackAfterSkip is enabled", null))
        }
        val messagesFlow = getMessageRepository().getMessagesFlowOfType(null, chatId, Message.MessageType.Feedback).value
            ?: return Result.success(Unit)
        val list = messagesFlow.value ?: return Result.success(Unit)
        val messages = list.toMessages(application, getGson(), isFeedbackExpired = isFeedbackExpired) ?: return Result.success(Unit)
        val ratedMessages = messages.filter { message -> message.attachment?.rating.isNotNull() }
        for (message in ratedMessages) {
            // The delete is by chat and type, so a chat with several rated feedback messages
            // gets the same delete once per message.
            if (isFeedbackExpired(hasRating, message.chatId)) {
                getMessageRepository().deleteMessages(message.chatId, Message.MessageType.Feedback)
            }
        }
        return Result.success(Unit)
    }

    fun getMessageRepository(): MessageRepository {
        return messageRepository.value
    }

    override suspend fun saveFormMessage(
        chat: SalesIQChat,
        formMessage: Form.Message,
        isBot: Boolean
    ): Result<Unit> {
        // Saves only when the session has a chat id, with ChatClock.now() as the question's
        // timestamp. Exceptions are logged and returned as a failure.
        val result = runCatching {
            val chatId = conversationContextStore.getChatId()
            if (chatId != null) {
                val entity: MessageEntity = MessageEntityMapper.toEntity(createFormMessage(chat, ChatClock.now(), formMessage), getGson(), chatId)
                getMessageRepository().saveMessage(entity, isBot)
            }
        }
        result.exceptionOrNull()?.let { LiveChatUtil.log(it) }
        return result.toResult()
    }

    fun getMessageDataSource(): MessageApi = messageDataSource

    fun getSessionManager(): TimestampFormatter = messageStore.value

    override suspend fun sendMessage(
        messageUuid: String,
        resourceId: Message.MessageType,
        count: Message.MessageStatus
    ): Any? {
        return getMessageRepository().sendMessage(messageUuid, resourceId, count)
    }

    /**
     * Sends and records the read only when read receipts are on. The local mark happens even if
     * the request fails. Disabled receipts return a failure naming the message, and a missing
     * screen name is logged through submitFeedback and fails.
     */
    override suspend fun readMessage(
        chatId: String,
        messageId: String
    ): Result<Unit> {
        val screenName = conversationContextStore.getScreenName()
        val isReadReceiptEnabled = conversationContextStore.isReadReceiptEnabled()
        if (screenName != null && isReadReceiptEnabled) {
            val response: SalesIQResponse<Unit> = getMessageDataSource().readMessage(screenName, chatId, messageId)
            getMessageRepository().markMessageRead(null, chatId, messageId, true)
            val readResult = response.toResult()
            if (readResult != null) {
                return readResult
            }
        }
        if (screenName != null) {
            return Result.failure(Throwable("Message (ID - $messageId) cannot be read as the Read receipts feature was disabled"))
        }
        submitFeedback(ChatError.InvalidArgument("Screen name must not be null"))
        return Result.failure(Throwable("Screen Name must not be Null for readMessage()"))
    }

    // Joins the pairs whose value is empty into a comma separated sentence
    fun joinPairs(pairs: List<Pair<Any?, Any?>>): String {
        // Only each pair's second element is printed; the first one decides whether the pair is
        // kept.
        val joinedString = StringBuilder()
        val list = ArrayList<Pair<Any?, Any?>>()
        val iterator = pairs.iterator()
        while (iterator.hasNext()) {
            val nextValue = iterator.next()
            // Skips a pair whose value is non-empty, so [(null, "zldt"), ("x", "screenName")]
            // yields "zldt." and an empty list yields ".".
            if (!StringUtils.isEmptyValue(nextValue.first) && (nextValue.first.toString().length != 0) != false) continue
            list.add(nextValue)
        }
        return joinedString.append(list.joinToString(", ", transform = { it.second.toString() })).append('.').toString()
    }

	/**
	 * Sends several messages in one request. New sends insert a local row per message, and every
	 * message's progress starts at 0. On success, progress is cleared and unconfirmed messages
	 * move to WaitingForWms under the write lock; on failure, all of them are marked Failure.
	 */
	override suspend fun sendMessages(
		sessionId: String?, conversationId: String?, chatId: String, messages: List<Message>, retryType: RetryType?
	): Result<Unit> {
		val store: ChatSession = conversationContextStore
		// Fails before any insert when there is no screen name.
		val screenName = store.getScreenName() ?: return SalesIQResponse.failed<Unit>(Throwable("screenName must not be null for sendMessage()")).toResult()
		val messageCallback: (String, Int?) -> Unit = { messageId, progress ->
			updateMessageProgress(conversationId, messageId, progress)
		}
		// One entry per message, null where it has no local file, so positions line up with the
		// ids, names and types sent below.
		val localPaths = messages.map {
			val filePath = it.extras?.localFilePath ?: return@map null
			return@map File(filePath)
		}
		if (retryType == null) {
			messages.forEach {
				val hasAttachment = StringUtils.isNotNull(it.attachment) || it.extras?.localFilePath != null
				val status = if (hasAttachment) {
					// Size checks here use a different limit from sendMessage's; the comment below
					// states it.
					val size = StringUtils.toLong(it.extras?.localFileSize.toString())
					// Files of 10 MB or more are marked as failed instead of being uploaded
					if (size >= 10485760L) {
						Message.MessageStatus.Failure
					} else {
						Message.MessageStatus.Uploading
					}
				} else {
					Message.MessageStatus.Sending
				}
				insertMessage(sessionId, conversationId, chatId, it.id, it.content, it.messageType, status, it.attachment, it.extras, it.respondedMessage, null, null)
			}
		}
		// Every message, new or retried, gets a 0 progress entry under conversationId before the
		// request.
		messages.forEach {
			updateMessageProgress(conversationId, it.id, 0)
		}
		val file = getMessageDataSource()
		// Messages without an attachment send "" as their file name and type.
		val result = file.sendMessagesRequest(screenName, chatId, messages.map { it.id }, store.getVisitorId(), store.getDeviceId(), localPaths, messages.map { it.attachment?.fileName ?: "" }, messages.map { it.attachment?.type ?: "" }, messageCallback)
		if (result.isSuccess) {
			// Explicit lock and unlock in try/finally, so the lock is released even if a status
			// update throws. It is the same lock checkWmsDelay takes.
			val lock = MutexHolder.writeLock
			lock.lock(null)
			try {
				messages.forEach {
					updateMessageProgress(conversationId, it.id, null)
					val entity: MessageEntity? = getMessageRepository().getMessage(chatId, conversationId, null, null, it.id).data
					// A message the realtime feed already confirmed (Sent) counts as received, as for a single message.
					val message = entity?.toMessage(application, getGson())?.takeIf { it.status != Message.MessageStatus.Sent }
					LiveChatUtil.log("WmsDelay Message sent in API, ${if (message != null) "Message is yet to be received from WMS" else "Message has been received from WMS"}")
					if (message != null) {
						getMessageRepository().updateMessageStatus(conversationId, it.id, Message.MessageStatus.WaitingForWms)
						checkWmsDelay(chatId, conversationId, it.id)
					}
				}
			} finally {
				lock.unlock(null)
			}
		} else {
			// A missing error becomes code -1, which is still passed to handleError.
			val code = (result.error ?: SalesIQResponse.Error(SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(-1, "Error is null")))).code
			if (code != null) {
				getConversationsLocalDataSource().handleError(chatId, code.toInt())
			}
			// Every message in the batch is marked Failure, whatever the error code.
			messages.forEach {
				getMessageRepository().updateMessageStatus(conversationId, it.id, Message.MessageStatus.Failure)
			}
		}
		return result.toResult()
	}
	
	/**
	 * Returns the same lambda as getBlock, which records progress under the "" key.
	 */
	fun getMessageCallback(): (String, Int?) -> Unit {
		return block
	}
	
	/**
	 * The responded message is stored as JSON.
	 */
	override suspend fun updateRespondedMessage(
		conversationId: String, messageId: String, respondedMessage: Message.RespondedMessage
	): Result<Unit> {
		val message = getGson().toJson(respondedMessage)
		return getMessageRepository().saveRespondedMessage(conversationId, messageId, message)
	}

	/**
	 * Question messages always count as bot messages. Otherwise a sender id starting with "$" and
	 * no operation user counts, unless the mode is Trigger. For example, sender "$x" with no meta
	 * and a null mode gives true, the same with mode Trigger gives false, and sender "u1" gives
	 * false.
	 */
	fun isBotMessage(message: Message): Boolean {
		return if (message.messageType == Message.MessageType.Question) {
			true
		} else {
			val sender = message.sender
			val meta = message.meta
			val mode = message.mode
			val format = if (meta != null) meta.operationUser else null
			if (sender != null && sender.startsWith("\$") && StringUtils.isNull(format)) {
				if (!StringUtils.isNull(mode) && mode == Message.Mode.Trigger) {
					false
				} else {
					true
				}
			} else {
				false
			}
		}
	}

    // Tells whether the feedback card of an ended chat has outlived its validity duration.
    // A system property, when set, gives the duration directly; otherwise the stored value is taken as minutes.
    private val isFeedbackExpired: (Boolean, String?) -> Boolean = { isSkipped, chatId ->
        LiveChatUtil.log("FeedbackTest")
        var isExpired: Boolean? = null
        val expiryDuration = System.getProperty("feedback_cards_deletion_expiry_duration", null)?.toLongOrNull()
            ?: ((preferences.getString(PreferenceFlag.FeedbackValidityDuration.key).data?.toLongOrNull() ?: 86400L) * 60 * 1000)
        val currentTime = ChatClock.now()
        var result = false
        if (!isSkipped || preferences.getBoolean(PreferenceFlag.ShowFeedbackAfterSkip.key).data != true) {
            // Reached when feedback was not skipped, or when skipped feedback is not kept. A
            // missing chat leaves isExpired null, and the result is then taken from it.
            val chat = conversationsLocalDataSource.getChat(chatId)
            if (chat != null) {
                // With no system property and the default 86400 stored, the duration is 86400 * 60
                // * 1000 = 5,184,000,000 ms after the chat's end time.
                if (StringUtils.isGreater(chat.endTime, 0) && currentTime > chat.endTime!! + expiryDuration) {
                    result = true
                }
                isExpired = result
            }
            // When skipped feedback is kept, this block is bypassed and the result stays false.
            result = StringUtils.isTrue(isExpired)
        }
        result
    }

    // Resends a stored message, or the messages chained to it, and reports whether its file is a large one.
    override suspend fun z(
        localId: String,
        uniqueID: String
    ): SalesIQResult<Boolean> {
        // Looks up the message by local and unique id. An unchained message is set to Uploading or
        // Sending and resent through sendMessage. A chained one has each member reset and is
        // resent through sendMessages. The returned flag is true when the local file size reaches
        // 50 * 1024 * 1000.
        var isFileFromCamera = false
        var retryResult: SalesIQResult<Unit>? = null
        val result = chatRepository.findMessage(null, localId, null, uniqueId = uniqueID)
        if (result.isSuccess) {
            val message = result.data?.toMessage(application, gson, isFeedbackExpired = isFeedbackExpired)
            if (!StringUtils.isNotNull(message?.extras?.chainedMessageIds)) {
                val hasExtras = StringUtils.isNotNull(message?.extras)
                val previousStatus = message?.status
                // The status changes before the resend, so an unchanged row is never sent twice as
                // a new message; a retry type also skips sendMessage's insert.
                updateMessageStatus(
                    localId,
                    uniqueID,
                    if (hasExtras) Message.MessageStatus.Uploading else Message.MessageStatus.Sending
                )
                if (hasExtras) {
                    // Registers the current job as the upload of this message
                    val uploadJobs = UploadJobs.jobs
                    // The key joins both ids with "_", so localId "c1" and uniqueID "u9" register
                    // under "c1_u9".
                    uploadJobs["${localId}_$uniqueID"] = coroutineContext.job
                }
                // Resends only when the message and its conversation id are present; otherwise
                // only the status update above happened.
                takeIf { StringUtils.isNotNull(message) && StringUtils.isNotNull(message?.conversationId) }?.let {
                    val extras = message!!.extras
                    if (StringUtils.toLong(extras?.localFileSize) >= (50 * 1024 * 1000)) {
                        isFileFromCamera = true
                    }
                    // A message that was WmsFailure is retried as WmsFailedRetry, which
                    // sendMessage sends as a true isWmsFailedRetry flag.
                    retryResult = sendMessage(
                        message.acknowledgementKey,
                        localId,
                        message.conversationId!!,
                        uniqueID,
                        message.replyTo?.uniqueID,
                        message.content,
                        message.messageType,
                        message.attachment,
                        message.extras,
                        message.respondedMessage,
                        null,
                        if (previousStatus == Message.MessageStatus.WmsFailure) RetryType.WmsFailedRetry else RetryType.GeneralRetry,
                        false,
                        false
                    )
                }
            } else {
                val chainedMessages = chatRepository.getMessagesByIds(message?.extras?.chainedMessageIds!!).toMessages(application, gson)
                // One WmsFailure member makes the whole chain a WmsFailedRetry.
                var hasWmsFailure = false
                for (chainedMessage in chainedMessages) {
                    if (!hasWmsFailure) {
                        hasWmsFailure = chainedMessage.status == Message.MessageStatus.WmsFailure
                    }
                    // Members with a local file path become Uploading; the others become Sending.
                    chatRepository.updateMessageStatus(
                        chainedMessage.chatId,
                        chainedMessage.id,
                        if (StringUtils.isNotNullOrEmpty(chainedMessage.extras?.localFilePath)) Message.MessageStatus.Uploading else Message.MessageStatus.Sending
                    )
                }
                retryResult = sendMessages(
                    message!!.acknowledgementKey,
                    message.chatId,
                    message.conversationId!!,
                    chainedMessages,
                    if (hasWmsFailure) RetryType.WmsFailedRetry else RetryType.GeneralRetry
                )
            }
        }
        // The flag comes from the resend's result when one ran, otherwise from the lookup result,
        // and a failed lookup stays failed.
        val messageResult = result.map { isFileFromCamera }
        return retryResult?.map { isFileFromCamera } ?: messageResult.map { isFileFromCamera }
    }

    /**
     * A non-null value makes sendMessage and sendMessages skip the local insert. Only sendMessage
     * also reads WmsFailedRetry, to flag the request.
     */
    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

    // messages: what the merged pieces call on the repository but none of them defines
    /** The visitor's session: screen name, zldt and visitor id of the syncs. */
    private fun getUserPreferences(): ChatSession = sessionProvider

    /** The application, which the room-to-domain mapping needs. */
    private fun mappingOption(): Application = application

    /**
     * Fetches the ChatRepository instance on every call instead of caching it.
     */
    private fun getChatRepository(): ChatRepository = ChatRepository.getInstance(application)

    /** The visitor's details that answer a form's input card. */
    private val inputCardValueSource: ChatRepository
        get() = getChatRepository()

    /** All local messages, again after every change. */
    private val sessionManager: Flow<List<Message>>
        get() = getMessageRepository().observeMessages(null, null).data!!.map { it.toMessages(application, getGson()) }

    /**
     * Only logs the message; nothing else is recorded.
     */
    private fun trackDebugInfo(info: DebugInfo) {
        LiveChatUtil.log(info.message)
    }

    /**
     * Only logs the error message.
     */
    private fun submitFeedback(error: ChatError) {
        LiveChatUtil.log(error.message)
    }

    /** Keeps the server times of synced messages as the chat's unsynced times. */
    private suspend fun saveUnSyncedTimes(chatId: String?, times: List<Long>) {
        // A null chatId drops the times; otherwise they are stored and the unsynced list is passed
        // on.
        if (chatId != null) syncChatTimes(chatId, times, true)
    }

    /** The chat row takes the time of its newest message after a sync. */
    private suspend fun updateChatState(acknowledgementKey: String?, chatId: String?) {
        // Falls back to the acknowledgement key lookup; no chat, or no stored message time, ends
        // quietly.
        val chat = conversationsLocalDataSource.getChat(chatId) ?: conversationsLocalDataSource.getChatFromAcknowledgementKey(acknowledgementKey) ?: return
        val lastMessageTime = getMessageRepository().getLastMessageTime(chat.chid).data ?: return
        // Only moves forward: an older or equal time leaves the chat row unchanged, so a re-sync
        // never rewinds it.
        if (lastMessageTime > chat.lastmsgtime) {
            chat.lastmsgtime = lastMessageTime
            ConversationSync.syncConversation(chat)
        }
    }

    /** The chat's messages go with its conversation (ChatRepository's clear). */
    suspend fun deleteMessages(chatId: String, visitorId: String?) = clearChatMessages(chatId)

    /** A triggered chat the visitor answered: its messages from the server. */
    suspend fun syncTriggeredChat(chat: SalesIQChat, acknowledgementKey: String, chatId: String) =
        syncMessages(acknowledgementKey, chat.visitorid, chatId, null, null, null, null, false, SyncType.Bottom, true, false)
}
