/*
 * Keeps the list screen's state in one StateFlow and changes it from suspend calls. start reads
 * the settings and loads the first page, loadMore and retry load further pages under status
 * guards, and createConversation puts a new conversation in front. Every loaded or created
 * conversation becomes a ConversationItem, goes into the cache and is saved to the list storage.
 * After each page the shown list is rebuilt from the whole cache, so it keeps every page loaded so
 * far, and an offset grows by each page's size.
 */
package zendesk.messaging.android.internal.conversationslistscreen

import android.content.Context
import app.conversation.TimestampFormatter
import app.conversationlist.ConversationState
import app.conversationlist.ConversationsListScreenState
import app.di.MessagingModule
import conversations.cache.ConversationCache
import conversations.cache.ConversationsListLocalStorage
import app.chat.AccessLevelBuilder
import app.chat.ConversationEvent
import app.chat.EffectMapper
import app.chat.EffectReducer
import core.ActionResult
import core.ConversationKit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import model.ConversationEntry
import zendesk.android.settings.internal.model.SettingsDto
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPage
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.User
import zendesk.messaging.android.internal.conversationslistscreen.conversation.cache.ConversationsListUIPersistenceItem

/**
 * The conversations list's state: the settings' theme and texts, and the user's conversations
 * loaded page by page. Loaded rows go to the cache, which the list is read from, and each row is
 * kept in the list storage.
 */
internal class ConversationsListScreenViewModel(
    private val context: Context,
    private val conversationKit: ConversationKit,
    private val conversationCache: ConversationCache,
    private val listStorage: ConversationsListLocalStorage,
    private val messagingModule: MessagingModule,
    private val timestampFormatter: TimestampFormatter = TimestampFormatter(),
    private val pageSize: Int = PAGE_SIZE,
) {
    /**
     * The only writer of screen state. Callers read it through the read-only screenStates.
     */
    private val state = MutableStateFlow(ConversationsListScreenState())
    val screenStates: StateFlow<ConversationsListScreenState> = state

    suspend fun start() {
        // Runs once, because any load moves the list state away from IDLE. A failed first load is
        // redone by retry, not by start.
        if (state.value.conversationsListState != ConversationState.IDLE) return
        // A failed settings call, or a value of another type, gives null. That keeps the default
        // theme and texts, but the first page still loads.
        val settings = (conversationKit.getSettings() as? ActionResult.Success)?.value as? SettingsDto
        if (settings != null) {
            val messagingSettings = messagingModule.provideMessagingSettings(settings)
            state.value = state.value.copy(
                colorTheme = messagingModule.provideColorTheme(context, messagingSettings),
                title = messagingSettings.title,
                description = messagingSettings.description,
                logoUrl = messagingSettings.logoUrl,
                isMultiConvoEnabled = messagingSettings.isMultiConvoEnabled,
                canUserCreateMoreConversations = messagingSettings.canUserCreateMoreConversations,
            )
        }
        loadPage()
    }

    /** Loads the next page when there is one and no load is running or waiting for a retry. */
    suspend fun loadMore() {
        val current = state.value
        // loadPage sets loadMoreStatus to LOADING before it suspends, so a call arriving while a
        // page loads is skipped. A FAILED page waits for retry.
        if (current.shouldLoadMore && current.loadMoreStatus == ConversationEntry.LoadMoreStatus.NONE) loadPage()
    }

    /**
     * A new conversation, put first in the list; its id, or null when the server refused it, which
     * leaves the creation FAILED until its error is dismissed.
     */
    suspend fun createConversation(): String? {
        state.value = state.value.copy(createConversationState = ConversationState.LOADING)
        val result = conversationKit.createConversation()
        val conversation = (result as? ActionResult.Success)?.value as? Conversation
        // When creation failed, the user has an empty id and no conversations.
        val user = User(conversation?.m()?.userId.orEmpty(), conversations = listOfNotNull(conversation))
        EffectReducer(EffectMapper(), AccessLevelBuilder()).reduce(ConversationEvent.CreateConversationResult(result, user))
        if (conversation == null) {
            state.value = state.value.copy(createConversationState = ConversationState.FAILED)
            return null
        }
        val entry = conversation.toEntry()
        // The cache holds the new item too, so it stays when a later page rebuilds the list from
        // the cache. The pagination offset does not count it.
        conversationCache.putEntries(listOf(entry))
        listStorage.save(ConversationsListUIPersistenceItem(entry.id, entry.participantName, entry.avatarUrl, entry.lastMessage))
        state.value = state.value.copy(
            conversations = listOf(entry) + state.value.conversations,
            createConversationState = ConversationState.SUCCESS,
        )
        return entry.id
    }

    fun dismissCreateConversationError() {
        state.value = state.value.copy(createConversationState = ConversationState.IDLE)
    }

    /** Loads again the page that failed. */
    suspend fun retry() {
        // A failure leaves the offset and conversations unchanged, so this asks for the same page
        // again.
        if (state.value.loadMoreStatus == ConversationEntry.LoadMoreStatus.FAILED) loadPage()
    }

    private suspend fun loadPage() {
        state.value = state.value.copy(
            conversationsListState = ConversationState.LOADING,
            loadMoreStatus = ConversationEntry.LoadMoreStatus.LOADING,
        )
        // Asks for pageSize conversations, starting after those already loaded.
        val result = conversationKit.getConversations(state.value.currentPaginationOffset, pageSize)
        val page = (result as? ActionResult.Success)?.value as? ConversationsPage
        if (page == null) {
            state.value = state.value.copy(
                conversationsListState = ConversationState.FAILED,
                loadMoreStatus = ConversationEntry.LoadMoreStatus.FAILED,
            )
            return
        }
        val entries = page.conversations.map { it.toEntry() }
        conversationCache.putEntries(entries)
        entries.forEach { listStorage.save(ConversationsListUIPersistenceItem(it.id, it.participantName, it.avatarUrl, it.lastMessage)) }
        // The offset grows by the page's size: 10 loaded plus a page of 7 gives 17. hasMore
        // decides whether loadMore asks again.
        state.value = state.value.copy(
            conversations = conversationCache.copyEntries().values.toList(),
            conversationsListState = ConversationState.SUCCESS,
            shouldLoadMore = page.hasMore,
            currentPaginationOffset = state.value.currentPaginationOffset + page.conversations.size,
            loadMoreStatus = ConversationEntry.LoadMoreStatus.NONE,
        )
    }

    private fun Conversation.toEntry(): ConversationEntry.ConversationItem {
        // The message used is the element of k() with the largest o(); it is null when k() is
        // empty.
        val last = k().maxByOrNull { it.o() }
        // The name falls back from displayName to that message's author, then to empty. Only Text,
        // Image and FormResponse give a preview; other content or no message give empty text and
        // an empty date.
        return ConversationEntry.ConversationItem(
            id = i(),
            participantName = displayName ?: last?.author?.displayName.orEmpty(),
            avatarUrl = iconUrl,
            lastMessage = when (val content = last?.content) {
                is MessageContent.Text -> content.text
                is MessageContent.Image -> content.text.orEmpty()
                is MessageContent.FormResponse -> content.text.orEmpty()
                else -> ""
            },
            dateTimestamp = last?.let { timestampFormatter.format(it.received) }.orEmpty(),
            unreadMessagesCount = m().unreadCount,
        )
    }

    private companion object {
        /**
         * The page size used when none is passed.
         */
        const val PAGE_SIZE = 10
    }
}
