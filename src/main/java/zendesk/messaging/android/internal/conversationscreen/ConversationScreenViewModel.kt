package zendesk.messaging.android.internal.conversationscreen

import android.content.Context
import app.chat.AccessLevelBuilder
import app.chat.ConversationEvent
import app.chat.EffectMapper
import app.chat.EffectReducer
import app.chat.ReducerResult
import app.conversation.ConversationAction
import app.conversation.ConversationScreenState
import app.conversation.MessageListFactory
import app.conversation.messages.ChatItem
import app.conversation.messages.LoadMoreStatus
import app.di.MessagingModule
import conversations.cache.ConversationsListLocalStorage
import core.ActionResult
import core.ConversationKit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import zendesk.android.settings.internal.model.SettingsDto
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPage

/**
 * The conversation screen's state: the settings' theme and title, and the conversation's messages
 * as list items. Without a conversation id it shows the user's default conversation.
 */
class ConversationScreenViewModel internal constructor(
    private val context: Context,
    private val conversationKit: ConversationKit,
    internal val conversationId: String?,
    private val messageListFactory: MessageListFactory,
    private val listStorage: ConversationsListLocalStorage,
    private val messagingModule: MessagingModule = MessagingModule(),
) {
    private val effectReducer = EffectReducer(EffectMapper(), AccessLevelBuilder())
    private val state = MutableStateFlow(ConversationScreenState())
    val screenStates: StateFlow<ConversationScreenState> = state

    /** Handles one request of the screen. */
    internal suspend fun H(conversationAction: ConversationAction) {
        when (conversationAction) {
            ConversationAction.Start -> if (state.value.conversation == null) load()
            ConversationAction.Retry -> load()
            is ConversationAction.SendActivityData ->
                conversationKit.sendActivityData(conversationAction.conversationId, conversationAction.activityData)
            else -> Unit
        }
    }

    private suspend fun load() {
        val settings = (conversationKit.getSettings() as? ActionResult.Success)?.value as? SettingsDto
        if (settings != null) {
            val messagingSettings = messagingModule.provideMessagingSettings(settings)
            state.value = state.value.copy(
                colorTheme = messagingModule.provideColorTheme(context, messagingSettings),
                title = messagingSettings.title,
                description = messagingSettings.description,
                toolbarImageUrl = messagingSettings.logoUrl,
            )
        }
        val id = conversationId ?: defaultConversationId()
        // The list's row for this conversation names the other party before the server answers.
        id?.let { listStorage.load(it) }?.let { row ->
            state.value = state.value.copy(title = row.participantName, toolbarImageUrl = row.avatarUrl ?: state.value.toolbarImageUrl)
        }
        val result = id?.let { conversationKit.getConversation(it) } ?: return
        val reduced = effectReducer.reduce(ConversationEvent.GetConversationResult(result, shouldRefresh = false))
        reduced.events.filterIsInstance<ConversationEvent.Public.ConversationUpdated>().lastOrNull()
            ?.let { show(it.conversation) }
        if (reduced is ReducerResult.Ends && reduced.result is ActionResult.Failure) {
            // With nothing shown, the list holds the failed load-more row: its retry loads the conversation again.
            state.value = state.value.copy(
                error = IllegalStateException("The conversation could not be loaded"),
                messageLog = state.value.messageLog.ifEmpty { listOf(ChatItem.LoadMoreItem(status = LoadMoreStatus.FAILED)) },
            )
        }
    }

    private suspend fun defaultConversationId(): String? {
        val page = (conversationKit.getConversations(0, 1) as? ActionResult.Success)?.value as? ConversationsPage
        return page?.conversations?.let { list -> (list.firstOrNull { it.q() } ?: list.firstOrNull())?.i() }
    }

    private fun show(conversation: Conversation) {
        // The last unreadCount messages are the new ones; the divider goes above the first of them.
        val messages = conversation.k().sortedBy { it.o() }
        val unread = conversation.m().unreadCount
        val newMessageDividerDate = if (unread in 1..messages.size) messages[messages.size - unread].o() else null
        val current = state.value
        state.value = current.copy(
            conversation = conversation,
            error = null,
            messageLog = messageListFactory.buildItems(conversation, newMessageDividerDate, current.typingUser, LoadMoreStatus.NONE),
        )
    }
}
