package app.repository

import android.app.Application
import app.result.Result
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toResult
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import debug.DebugInfo
import domain.MessagesRepositoryContract
import mappers.toMessageEntities
import usecases.SyncMessagesUseCase.SyncType
import utils.isNotNull
import utils.isNull
import utils.toSafeInt

/**
 * This is a singleton obtained through getInstance. The constructor is private.
 */
class MessagesRepository private constructor(application: Application) : MessagesRepositoryContract {
    private val app: Application = application
    private val messagesLocalDataSource: Lazy<*>
    private val messagesRemoteDataSource: Lazy<*>
    private val attachmentCache: Lazy<*>
    private val attachmentFetcher: Lazy<*>
    private val chatRepository: Lazy<*>
    private val agentRepository: Lazy<*>
    private val conversationsDataSource: Lazy<*>
    private val chatDataSource: Function2<*, *, *>

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry
    }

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
        if (type == SyncType.Reconnection) {
            syncType = SyncType.Bottom
        }
        // This is clamped to 20..99. For example, "5" becomes 20 and "150" becomes 99.
        val limit = System.getProperty("transcript_limit", "50").toSafeInt().coerceAtLeast(20).coerceAtMost(99)
        val screenName = getUserPreferences().getScreenName()
        var syncTime: Long? = null
        // zldt syncs and callers that opt out never read the stored time, so it stays null for
        // them.
        if (!isZldtSync && useSyncTime) {
            syncTime = getConversationsLocalDataSource().getSyncTime(chatId, syncType).data
        }
        // A sync time of -2 marks that nothing older is left to load
        if (syncType == SyncType.Top && syncTime == -2L) {
            // This answers from local data without a request. The `!!` throws if no local sync
            // data exists for chatId.
            return Result.success(getMessageSyncData(chatId).data!!)
        }

        val response: SalesIQResponse<List<MessageResponse>>
        if (!screenName.isNullOrEmpty()) {
            if (isZldtSync) {
                val zldt = getUserPreferences().getZldt()
                val zldtResponse = if (zldt != null) {
                    getMessagesRemoteDataSource().getMessagesByZldt(screenName, zldt)
                } else {
                    null
                }
                // Without a zldt no request is sent. The call fails with a tracked debug message.
                response = zldtResponse ?: run {
                    val errorMessage = "The following variable(s) must not be null for /messages (GET): " +
                        getNullParameterNames(mutableListOf<Pair<String?, String>>().apply {
                            add(Pair(null, "zldt"))
                        })
                    trackDebugInfo(DebugInfo.MissingZldtParameters(errorMessage))
                    SalesIQResponse.failure(Throwable(errorMessage))
                }
            } else {
                val messagesResponse = if (conversationId != null) {
                    val remoteDataSource = getMessagesRemoteDataSource()
                    // `&&` binds tighter than `||`, so any messageId clears the start time.
                    // Otherwise LoadMore takes the caller's fromTime, Bottom takes the stored sync
                    // time, and every other type sends none.
                    val fromTimeParam = if (syncType != SyncType.Bottom && syncType != SyncType.LoadMore || messageId != null) {
                        null
                    } else if (syncType == SyncType.LoadMore) {
                        fromTime
                    } else {
                        syncTime
                    }
                    val toTimeParam = if (syncType == SyncType.Top && messageId == null) toTime else null
                    // Bottom always asks for "bottom". Top never sends a direction. Other types
                    // send "bottom" only while no sync time is stored.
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
                // A null conversationId likewise fails without a request.
                response = messagesResponse ?: run {
                    val errorMessage = "The following variable(s) must not be null for /messages (GET): " +
                        getNullParameterNames(mutableListOf<Pair<String?, String>>().apply {
                            add(Pair(null, "conversationId"))
                        })
                    trackDebugInfo(DebugInfo.MissingParameters(errorMessage))
                    SalesIQResponse.failure(Throwable(errorMessage))
                }
            }
        } else {
            val errorMessage = StringBuilder()
                .append("The following variable(s) must not be null for /messages (GET): ")
                .append(getNullParameterNames(mutableListOf<Pair<String?, String>>().apply {
                    // zldt is listed only when a zldt sync is requested and none is stored, so the
                    // message names every missing value.
                    if (isZldtSync && getUserPreferences().getZldt().isNull()) {
                        add(Pair(null, "zldt"))
                    }
                    add(Pair(screenName, "screenName"))
                }))
                .toString()
            trackDebugInfo(DebugInfo.MissingParameters(errorMessage))
            response = SalesIQResponse.failure(Throwable(errorMessage))
        }

        if (response.isSuccess) {
            val responseData = response.data
            if (responseData != null) {
                val chat = getConversationsLocalDataSource().getChat(chatId)
                val messageEntities = toMessageEntities(
                    responseData,
                    app,
                    chat ?: getConversationsLocalDataSource().getChatFromAcknowledgementKey(acknowledgementKey),
                    acknowledgementKey,
                    conversationId,
                    chatId,
                    referenceId,
                    getUserPreferences().getVisitorId(),
                    getGson()
                )
                if (messageEntities != null) {
                    if (syncType != SyncType.ScrollToMessage && syncType != SyncType.LoadMore) {
                        // On an incremental Bottom sync with a positive stored time, nothing is
                        // saved here. The unsynced-time list is reconciled further down instead.
                        if (syncType == SyncType.Bottom && syncTime.isNotNull() && (syncTime as Long) > 0L) {
                            val lastResponse = responseData.lastOrNull()
                            if (lastResponse != null && messageEntities.size == 1) {
                                // Only an explicit false removes the time. A null result leaves
                                // the list alone.
                                if (syncBoundaryMessage(lastResponse, chatId) == false) {
                                    getConversationsLocalDataSource().removeUnSyncTimeList(chatId, lastResponse.serverTime)
                                }
                            }
                        } else {
                            getMessagesLocalDataSource().saveMessages(messageEntities)
                        }
                        // Keep loading newer pages once when the server reports more data
                        if (!isFollowUp && syncType == SyncType.Bottom && response.moreDataAvailable && fromTime != null) {
                            // The result is discarded. isFollowUp = true stops a second level of
                            // recursion, and useSyncTime = false means no stored start time is
                            // sent.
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
                        // A missing or non-numeric header skips the modified-message sync.
                        val lastModifiedTime = response.headers?.get("message_last_modified_time")?.toLongOrNull()
                        if (lastModifiedTime != null) {
                            val lastMessageTime = messageEntities.lastOrNull()?.time
                            val localModifiedTime = getConversationsLocalDataSource().getMessageLastModifiedTime(chatId).data
                            var fromServerTime = getMessagesLocalDataSource().getLastMessageTime(chatId).data
                            // Fetch messages modified on the server since the last local update
                            if (localModifiedTime == null || localModifiedTime < lastModifiedTime) {
                                // The stored last message time is preferred. The newest entity
                                // from this page is used only when nothing is stored.
                                if (fromServerTime == null) {
                                    fromServerTime = lastMessageTime?.serverTime
                                }
                                if (fromServerTime != null && conversationId != null) {
                                    syncModifiedMessages(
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
                        var firstResponse = responseData.firstOrNull()
                        if (firstResponse != null) {
                            val sequenceId = firstResponse.sequenceId
                            // This reads as (sequenceId is 1) or (at most one item). With a single
                            // item, first and last are the same message, so only the last one is
                            // synced.
                            if (sequenceId != null && sequenceId == 1L || responseData.size <= 1) {
                                firstResponse = null
                            }
                            if (firstResponse != null) {
                                syncBoundaryMessage(firstResponse, chatId)
                            }
                        }
                        val lastResponse = responseData.lastOrNull()
                        if (lastResponse != null) {
                            syncBoundaryMessage(lastResponse, chatId)
                        }
                    }

                    if (!isZldtSync) {
                        if (syncType != SyncType.Top) {
                            // A Bottom sync with no stored time that returns everything has loaded
                            // the whole history. Top is then marked -2 so later Top syncs return
                            // early without a request.
                            if (syncType == SyncType.Bottom && syncTime.isNull() && !response.moreDataAvailable) {
                                updateSyncTime(chatId, SyncType.Top, -2L)
                            }
                            // This is null when the response is empty.
                            updateSyncTime(chatId, syncType, responseData.lastOrNull()?.serverTime)
                        } else if (!response.moreDataAvailable) {
                            // A Top sync only ever stores -2, and only once the server reports no
                            // more data.
                            updateSyncTime(chatId, syncType, -2L)
                        }
                    }

                    if (syncType == SyncType.ScrollToMessage ||
                        syncType == SyncType.Bottom && syncTime.isNotNull() && (syncTime as Long) > 0L
                    ) {
                        val localDataSource = getMessagesLocalDataSource()
                        val unSyncedTimes = getConversationsLocalDataSource().getUnSyncedTimeList(chatId).data
                        localDataSource.updateUnSyncedTimes(chatId, messageEntities, unSyncedTimes)
                    } else {
                        val serverTimes = messageEntities.map { it.time.serverTime }.toMutableList()
                        if (syncType == SyncType.LoadMore) {
                            // LoadMore pages are saved here, because the earlier save skips
                            // LoadMore. The times are reversed before they are recorded as
                            // unsynced.
                            serverTimes.reverse()
                            getMessagesLocalDataSource().saveMessages(messageEntities)
                        }
                        saveUnSyncedTimes(chatId, serverTimes)
                    }
                    updateChatState(acknowledgementKey, chatId)
                }
            }
        }

        if (chatId == null) {
            trackDebugInfo(DebugInfo.NullValue("chatId is null on mapData of syncMessages in MessagesRepository"))
            // The sync above still ran with a null chatId. Only the returned data is cleared; the
            // response status is kept.
            return (response as SalesIQResponse<MessageSyncData?>).copy(data = null).toResult()
        }
        val syncDataResult = getMessageSyncData(chatId)
        if (syncDataResult.data != null) {
            val syncData = syncDataResult.data
            if (syncData != null) {
                // Failed responses also reach this point, so local sync data is returned under the
                // response's failure status.
                return (response as SalesIQResponse<MessageSyncData?>).copy(
                    data = syncData.copy(if (syncType == SyncType.Bottom) response.moreDataAvailable else false)
                ).toResult()
            }
        } else {
            val stackTrace = syncDataResult.error?.exception?.stackTraceToString()
            trackDebugInfo(
                DebugInfo.NullValueWithCause(
                    "MessagesSyncData is null on mapData of syncMessages in MessagesRepository",
                    stackTrace
                )
            )
        }
        return (response as SalesIQResponse<MessageSyncData?>).copy(data = null).toResult()
    }

    companion object {
        private val lock = Any()

        fun getInstance(application: Application): MessagesRepository {
            // The lock keeps concurrent callers from creating two instances. The first Application
            // passed is kept, and later ones are ignored.
            synchronized(MessagesRepository.Companion.lock) {
                return MessagesRepository.Companion.INSTANCE ?: MessagesRepository(application).also {
                    MessagesRepository.Companion.INSTANCE = it
                }
            }
        }
    }
}
