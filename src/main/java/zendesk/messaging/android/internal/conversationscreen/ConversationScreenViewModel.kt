/*
 * Keeps one MutableStateFlow of ConversationScreenState and exposes it read-only as screenStates.
 * H dispatches each screen action: a load fills the theme, title, composer text and conversation;
 * sends, uploads, older pages and realtime events go through effectReducer, and publish applies
 * the resulting public events. Every change to the conversation passes through render, which
 * rebuilds messageLog from the conversation with the new-message divider date that show sets. Most
 * actions read state.value.conversation, so they have no effect until a load has set it.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.content.Context
import app.chat.AccessLevelBuilder
import app.chat.ConversationEvent
import app.chat.EffectMapper
import app.chat.EffectReducer
import app.chat.ReducerResult
import app.chat.ConversationEvent.Public
import app.conversation.ConversationAction
import app.conversation.ConversationScreenState
import app.conversation.FormDisplayInfo
import app.conversation.MessageListFactory
import app.conversation.messages.ChatItem
import app.conversation.messages.LoadMoreStatus
import app.conversation.messages.TypingUser
import app.di.MessagingModule
import app.messaging.data.MessagingRepository
import conversations.cache.ConversationsListLocalStorage
import core.ActionResult
import core.ConversationKit
import dateutils.toEpochMillis
import java.time.LocalDateTime
import java.util.UUID
import model.ActivityData
import model.ActivityEvent
import model.MessageStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import zendesk.android.settings.internal.model.SettingsDto
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPage
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent

/**
 * The conversation screen's state: the settings' theme and title, and the conversation's messages
 * as list items. Without a conversation id it shows the user's default conversation. What the
 * screen sends, loads and receives is reduced by the [EffectReducer] into the events shown.
 */
class ConversationScreenViewModel internal constructor(
    private val context: Context,
    private val conversationKit: ConversationKit,
    internal val conversationId: String?,
    private val messageListFactory: MessageListFactory,
    private val listStorage: ConversationsListLocalStorage,
    private val repository: MessagingRepository,
    private val messagingModule: MessagingModule = MessagingModule(),
) {
    /**
     * Turns each ConversationEvent into the public events that publish applies to the state.
     */
    private val effectReducer = EffectReducer(EffectMapper(), AccessLevelBuilder())
    /**
     * Starts as an empty state, without a conversation or a message log.
     */
    private val state = MutableStateFlow(ConversationScreenState())
    val screenStates: StateFlow<ConversationScreenState> = state
    /**
     * Set only by show and read by every render, so the divider stays in place until another
     * conversation is shown.
     */
    private var newMessageDividerDate: LocalDateTime? = null

    /** Handles one request of the screen. */
    internal suspend fun H(conversationAction: ConversationAction) {
        when (conversationAction) {
            // Start loads only once, while Retry reloads even over an existing conversation.
            ConversationAction.Start -> if (state.value.conversation == null) load()
            ConversationAction.Retry -> load()
            is ConversationAction.SendActivityData ->
                conversationKit.sendActivityData(conversationAction.conversationId, conversationAction.activityData)
            is ConversationAction.SendTextMessage -> send(
                prepare(MessageContent.Text(conversationAction.textMessage, payload = conversationAction.payload)),
                conversationAction.conversationId, conversationAction.metadata,
            )
            is ConversationAction.ResendFailedMessage -> send(
                conversationAction.failedMessageContainer.message.copy(status = MessageStatus.PENDING, created = LocalDateTime.now()),
                conversationAction.conversationId, null,
            )
            is ConversationAction.SendFormResponse -> {
                val form = conversationAction.formMessageContainer.message
                // Only pair entries count. Names and values are turned into strings, a null value
                // becomes "null", and for a repeated name the last value wins.
                val values = conversationAction.fields.filterIsInstance<Pair<*, *>>().associate { (name, value) -> "$name" to "$value" }
                // The form is dropped from the displayed forms before sending, which discards its
                // typed values.
                state.value = state.value.copy(mapOfDisplayedForms = state.value.mapOfDisplayedForms - form.id)
                // The response text is the values joined by newlines; for example, fields name=A
                // and age=3 give "A\nB" with A and 3 in their places, that is "A\n3".
                send(prepare(MessageContent.FormResponse(form.id, values.values.joinToString("\n"), values)), conversationAction.conversationId, null)
            }
            is ConversationAction.LoadMoreMessages -> loadMore(conversationAction)
            is ConversationAction.PersistComposerText -> {
                // The state is updated first, then the repository keeps the same text for the next
                // load.
                state.value = state.value.copy(composerText = conversationAction.composerText)
                repository.setComposerText(conversationAction.conversationId, conversationAction.composerText)
            }
            is ConversationAction.UploadFiles -> conversationAction.uploads.filterIsInstance<Pair<*, *>>().forEach { (name, bytes) ->
                val userId = state.value.conversation?.m()?.userId.orEmpty()
                // Files are uploaded one after another, and each result is reduced and published
                // before the next starts. Without a conversation the user id is empty.
                val result = conversationKit.uploadFile(conversationAction.conversationId, userId, "$name", bytes as ByteArray)
                publish(effectReducer.reduce(ConversationEvent.SendMessageResult(result, conversationAction.conversationId, null, state.value.conversation)).events)
            }
            else -> Unit
        }
    }

    /** A message of the user, waiting to be sent. */
    private fun prepare(content: MessageContent): Message {
        // One timestamp fills both time fields, and the random UUID serves as the id until the
        // server's copy replaces it by that id.
        val now = LocalDateTime.now()
        val author = Author(state.value.conversation?.m()?.userId.orEmpty())
        return Message(UUID.randomUUID().toString(), author, MessageStatus.PENDING, now, now, content)
    }

    /** Shows the message at once, then as the server kept it, or failed when the server refused it. */
    private suspend fun send(message: Message, conversationId: String, metadata: Map<String, Any>?) {
        val conversation = state.value.conversation
        // Publishes the pending message before the network call, so it shows at once; the flag
        // tells the reducer whether metadata came with it.
        publish(effectReducer.reduce(ConversationEvent.MessagePrepared(message, conversationId, conversation, metadata != null, metadata)).events)
        val result = conversationKit.sendMessage(conversationId, message, metadata)
        // The FAILED copy lets the reducer mark this message as failed if the server refuses it.
        val failed = message.copy(status = MessageStatus.FAILED)
        // The conversation is read again after the call, because realtime events may have changed
        // it while the message was being sent.
        publish(effectReducer.reduce(ConversationEvent.SendMessageResult(result, conversationId, failed, state.value.conversation)).events)
    }

    /** Older messages before the oldest shown, when the server said there are more. */
    private suspend fun loadMore(action: ConversationAction.LoadMoreMessages) {
        val conversation = state.value.conversation ?: return
        // Does nothing without a conversation, when the server reported no older page, or while a
        // page is already loading.
        if (!conversation.hasPrevious || state.value.loadMoreStatus == LoadMoreStatus.LOADING) return
        // Rendering with LOADING lets the list build its loading row.
        render(state.value.copy(loadMoreStatus = LoadMoreStatus.LOADING))
        val result = conversationKit.loadMoreMessages(conversation, action.beforeTimestamp)
        // The older page goes before the messages shown now: those sent or received while it loaded stay.
        val current = state.value.conversation ?: conversation
        // Older messages already present are skipped and the rest go first. For example, older [a,
        // b, c] before current [c, d] gives [a, b, c, d], with hasPrevious taken from the older
        // page. Any result that is not a Conversation passes on unchanged.
        val loaded = ((result as? ActionResult.Success)?.value as? Conversation)?.let { older ->
            ActionResult.Success(current.copy(messages = older.k().filterNot { old -> current.k().any { it.id == old.id } } + current.k(), hasPrevious = older.hasPrevious))
        } ?: result
        val reduced = effectReducer.reduce(ConversationEvent.LoadMoreMessages(action.conversationId, current, action.beforeTimestamp, loaded))
        // The status is set before publishing, so renders triggered by the events already use it.
        state.value = state.value.copy(loadMoreStatus = if (result is ActionResult.Failure) LoadMoreStatus.FAILED else LoadMoreStatus.NONE)
        publish(reduced.events)
        // This final render rebuilds the log with the new status even when the reducer emitted no
        // events.
        render(state.value)
    }

    /** The agent's messages and typing while the screen is open. */
    internal suspend fun observeRealtime() {
        // Suspends until some state has a conversation, so the !! cannot fail. The collection then
        // runs until the caller's scope ends.
        val conversationId = screenStates.first { it.conversation != null }.conversation!!.i()
        conversationKit.events(conversationId).collect { event ->
            val conversation = state.value.conversation
            // Events other than messages are treated as ActivityEvent.
            publish(effectReducer.reduce(when (event) {
                is Message -> ConversationEvent.MessageReceived(event, conversationId, conversation)
                else -> ConversationEvent.ActivityEventReceived(event as ActivityEvent, conversation)
            }).events)
        }
    }

    /** A typed field of the shown form that holds it, kept until the form is sent. */
    internal fun updateFormField(field: String, value: String) {
        // The newest message whose form lists this field receives the value; a field that no form
        // lists is ignored.
        val form = state.value.conversation?.k()?.lastOrNull { (it.content as? MessageContent.Form)?.fields?.contains(field) == true } ?: return
        val info = state.value.mapOfDisplayedForms[form.id] ?: FormDisplayInfo(form.id)
        // Adds the value, or replaces an earlier value of the same field.
        state.value = state.value.copy(mapOfDisplayedForms = state.value.mapOfDisplayedForms + (form.id to info.copy(fieldValues = info.fieldValues + (field to value))))
    }

    private fun publish(events: List<Public>) = events.forEach { event ->
        val current = state.value
        when (event) {
            is Public.ConversationUpdated -> show(event.conversation)
            is Public.MessageUpdated -> update(event.message)
            is Public.MessageReceived -> update(event.message)
            is Public.ActivityEventReceived -> render(current.copy(typingUser =
                event.activityEvent.takeIf { it.activityData == ActivityData.TYPING_START }
                    ?.let { TypingUser.NamedTypingUser(it.userName.orEmpty()) } ?: TypingUser.Default))
            else -> Unit
        }
    }

    /** The message in place of the one of its id, or added. */
    private fun update(message: Message) {
        val conversation = state.value.conversation ?: return
        // A message with a known id replaces the old one, and a new one is added; either way it
        // goes to the end of the conversation's messages.
        val others = conversation.k().filterNot { it.id == message.id }
        render(state.value.copy(conversation = conversation.copy(messages = others + message)))
    }

    private fun render(next: ConversationScreenState) {
        // Whenever a conversation is present the log is rebuilt from it. Without one, the previous
        // log stays, such as the failed row set by load. A null load status counts as NONE.
        state.value = next.copy(messageLog = next.conversation?.let {
            messageListFactory.buildItems(it, newMessageDividerDate, next.typingUser, next.loadMoreStatus ?: LoadMoreStatus.NONE)
        } ?: next.messageLog)
    }

    private suspend fun load() {
        // When the settings fail, the theme and title stay as they were.
        val settings = (conversationKit.getSettings() as? ActionResult.Success)?.value as? SettingsDto
        if (settings != null) {
            val messagingSettings = messagingModule.provideMessagingSettings(settings)
            state.value = state.value.copy(
                colorTheme = messagingModule.provideColorTheme(context, messagingSettings),
                title = messagingSettings.title,
                description = messagingSettings.description,
                toolbarImageUrl = messagingSettings.logoUrl,
                isAttachmentsEnabled = settings.isAttachmentsEnabled,
            )
        }
        // Without an id of its own, the view model asks for the user's default conversation.
        val id = conversationId ?: defaultConversationId()
        // The list's row for this conversation names the other party before the server answers.
        id?.let { listStorage.load(it) }?.let { row ->
            state.value = state.value.copy(title = row.participantName.ifEmpty { state.value.title }, toolbarImageUrl = row.avatarUrl ?: state.value.toolbarImageUrl)
        }
        id?.let { state.value = state.value.copy(composerText = repository.getComposerText(it)) }
        // Without any id, nothing is loaded and the state keeps only the settings.
        val result = id?.let { conversationKit.getConversation(it) } ?: return
        val reduced = effectReducer.reduce(ConversationEvent.GetConversationResult(result, shouldRefresh = false))
        // Only the last ConversationUpdated event is shown; its conversation replaces any other.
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
        // Prefers the first conversation for which q() holds, and otherwise takes the first one; a
        // failed call or an empty page gives null.
        return page?.conversations?.let { list -> (list.firstOrNull { it.q() } ?: list.firstOrNull())?.i() }
    }

    private fun show(conversation: Conversation) {
        // The last unreadCount messages are the new ones; the divider goes above the first of them.
        val messages = conversation.k().sortedBy { it.o() }
        val unread = conversation.m().unreadCount
        // For example, 5 messages with 2 unread put the divider at the time of messages[3]; with 0
        // unread, or more unread than messages, there is no divider.
        newMessageDividerDate = if (unread in 1..messages.size) messages[messages.size - unread].o() else null
        val current = state.value
        // Showing a conversation clears any earlier load error.
        render(current.copy(conversation = conversation, error = null))
    }
}
