/*
 * Gets ChatViewModel from a ComponentActivity's ViewModelProvider, the way the screen does. Before
 * that, it clears the repository and session singletons and stores one chat. Tests send and sync
 * messages, start calls, run a bot trigger, type bot messages in turn, walk a form's questions,
 * open a conversation from a department, and read status and operator messages. Each checks the
 * model's state flows and what ChatServer received. Much of the work ends off the main thread, so
 * await idles the main looper until a condition holds and fails after 60 seconds.
 */
package chatvm

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.conversation.sync.ChatRepository
import app.forms.formKeyOf
import app.mappers.toMessageEntity
import app.repository.MessageRepository
import app.resources2.SettingsModel
import app.session.AppStatus
import app.wms.WmsStatus
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.utils.LiveChatUtil
import conversation.usecase.GetFlowMessageUseCase
import kotlinx.coroutines.flow.first
import app.preferences.ChatPreferences
import app.repository.MessagesRepository
import app.session.ChatSession
import app.session.ChatSessionStore
import app.triggers.TriggerActionType
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ConversationsDbHelper
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.ChatServer
import start.Host

/** The chat screen's view model as the screen gets it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private val server = ChatServer("chatvm-secret")
    private lateinit var screen: ActivityController<ComponentActivity>
    /**
     * Read through the controller each time, since screen is only set in start().
     */
    private val activity get() = screen.get()
    private lateinit var model: ChatViewModel
    /**
     * The shared chat, with acknowledgement key ack-1, chat id chat-1 and conversation conv-1. It
     * is synced to the database in start() and set as the model's current conversation.
     */
    private val chat = SalesIQChat("ack-1", "chat-1", "conv-1", 0L, 2).apply { attenderName = "Ann" }

    @Before
    fun start() {
        val app = Host.start(server)
        // A started process has no repository or session yet.
        MessagesRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ChatRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // ChatSessionStore has its own clear; the other singletons are reset through their fields.
        ChatSessionStore.clearInstance()
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_VISITOR_WMS_ID, "visitor-1")
        ConversationsDbHelper.syncConversation(chat)
        screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // The model is created only after the chat is stored, and then bound to conv-1 and chat-1.
        model = ViewModelProvider(activity).get(ChatViewModel::class.java)
        model.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
    }

    @After
    fun stop() {
        screen.pause().stop().destroy()
        server.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            // Checked on every round, so a stuck condition fails with what instead of hanging.
            assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The content of every message in the model's current list.
     */
    private fun contents() = model.messagesStateFlow.value.map { it.content }

    @Test
    fun sentMessageShowsInMessagesAndReachesServer() {
        // m-1 is the message id. The message must appear in the model's list and in the server's
        // conv-1 messages.
        model.sendMessage(chat.convID, chat.chid, chat.visitorid!!, "Hello", Message.MessageType.Text, "m-1")
        await("message shown") { "Hello" in contents() }
        await("message sent") { server.messages.messages("conv-1").isNotEmpty() }
    }

    @Test
    fun transcriptSyncBringsServerMessagesAndSyncState() {
        // The backslash keeps "$bot" a literal sender id rather than a string template.
        server.messages.putMessage("conv-1", "\$bot", "Bot", "Welcome")
        val synced = mutableListOf<Boolean>()
        // The callback reports whether the sync succeeded, and is called exactly once here.
        model.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid!!) { synced += it }
        await("sync answered") { synced.isNotEmpty() }
        assertEquals(listOf(true), synced)
        await("synced message shown") { "Welcome" in contents() }
        // The server's place of the message in the conversation comes along (the screen's "load more" reads it).
        assertEquals(1L, model.messagesStateFlow.value.single { it.content == "Welcome" }.sequenceId)
        // The one server message is the whole transcript, so the top counts as reached and the
        // first-call flags are set.
        assertTrue(model.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop)
        assertTrue(model.isInitialTranscriptCallCompleted && model.isMessagesReceivedAfterFirstApi())
    }

    @Test
    fun callStartsOnlyWhenCallsAreEnabled() {
        // With calls off in the default channel, the model shows a toast and sends no call state.
        model.startCall(activity, chat)
        await("refusal shown") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.chat_validity_error) }
        assertTrue(server.triggers.callStates().isEmpty())

        // Enabling calls in the session's channel lets the second attempt reach the server for
        // conv-1.
        ChatSessionStore.getOrCreateInstance().channel = Channel(Channel.CallConfigurations(enabled = true))
        model.startCall(activity, chat)
        await("call state sent") { server.triggers.callStates().containsKey("conv-1") }
    }

    @Test
    fun botTriggerIsRunInTheConversation() = runBlocking {
        // Sends the Clicked action for bot-1 with value greet in conv-1. The error's text serves
        // as the failure message.
        val result = model.initiateTriggerApi(TriggerActionType.Clicked, "conv-1", "bot-1", "en", "greet", false, false, false, false)
        assertTrue(result.error?.toString(), result.isSuccess)
        val sent = server.triggers.triggers().single()
        assertEquals("conv-1", sent.get("topic_id").asString)
        assertEquals("bot-1", sent.get("id").asString)
        assertEquals("greet", sent.get("action_value").asString)
    }

    @Test
    fun botMessagesShowAsTypedOneAfterAnother() {
        val messages = listOf("t-1", "t-2").map {
            // Each message has a typingDelay of 1 and uses ack-1 and chat-1, tying it to the
            // shared chat.
            Message(acknowledgementKey = "ack-1", chatId = "chat-1", id = it, messageType = Message.MessageType.Text, content = it,
                meta = Message.Meta(typingDelay = 1))
        }
        val typing = mutableListOf<List<String>>()
        // Typing runs on IO in the model's scope, so the test can watch the flow from the main
        // thread.
        val run = model.viewModelScope.launch(Dispatchers.IO) { model.runMessageTyping(0, messages) }
        await("typing ended") {
            // Records the typing ids whenever they change. The recording must show t-1 and then
            // t-2, never both at once.
            model.messagesStateFlow.value.filter { it.isTyping == true }.map { it.id }.let { if (typing.lastOrNull() != it) typing += it }
            run.isCompleted
        }
        // Waits until no message is still marked as typing.
        await("last shown") { model.messagesStateFlow.value.none { it.isTyping == true } }
        // Empty snapshots between the two messages are dropped before comparing.
        assertEquals(listOf(listOf("t-1"), listOf("t-2")), typing.filter { it.isNotEmpty() })
        assertTrue(contents().containsAll(listOf("t-1", "t-2")))
    }

    @Test
    fun formRunsAsQuestionsInTheChatUntilAnswered() {
        // The app id and form id are stored first. The server's form-1 holds the follow-up email
        // question.
        ChatPreferences.getInstance(activity.application).putString(ChatPreferences.KEY_APP_ID, "app-1")
        activity.getSharedPreferences("siq_chat_session", 0).edit().putString(ChatSession.KEY_FORM_ID, "form-1").commit()
        server.messages.putForm("form-1", listOf(JsonObject().apply {
            addProperty("text", "Your email?")
            add("meta", JsonObject().apply { addProperty("field_name", "email") })
        }))
        val form = Form.Message(text = "Your name?", displayName = "Sales form")
        // The form goes under the Online status key, and getCurrentForm(null) returns it.
        ChatSessionStore.getOrCreateInstance().forms!![formKeyOf(AppStatus.Online)] = form
        assertEquals("Sales form", model.getCurrentForm(null)?.displayName)
        // Only the first form message is known, so not all form messages count as received.
        assertFalse(model.isAllFormMessagesReceived(null))

        model.addInlineFormMessageAsync(chat)
        await("inline form shown") { model.messagesStateFlow.value.any { it.messageType == Message.MessageType.InlineForm && it.content == "Your name?" } }

        val sent = mutableListOf<Boolean>()
        val question = Message(acknowledgementKey = "ack-1", chatId = "chat-1", id = "500", messageType = Message.MessageType.Question, content = "Hi")
        // Answering sends the question, reports true and makes "Your email?" the current form
        // message.
        model.sendPreChatFormQuestionAsync(chat, question) { sent += it }
        await("answer sent") { sent.isNotEmpty() }
        assertEquals(listOf(true), sent)
        assertEquals("Your email?", model.currentFormMessage?.text)
        await("next question shown") { "Your email?" in contents() }

        var added = false
        // The callback sets added, and the question must also show in the list.
        model.addFormMessageAsync(chat, Form.Message(text = "Your phone?"), true) { added = true }
        await("form question added") { added && "Your phone?" in contents() }
    }

    @Test
    fun departmentChoiceOpensTheConversationAndAnswersTheStartChatRequest() {
        WmsStatus.setConnected(false)
        // One online department, dep-1 named Sales, stored as JSON in preferences.
        ChatPreferences.getInstance(activity.application).putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
        // A new chat with only the acknowledgement key ack-new, without chat or conversation id,
        // plus a stored question.
        ConversationsDbHelper.syncConversation(SalesIQChat("ack-new", null, null, 0L, 1))
        val question = Message(acknowledgementKey = "ack-new", id = "q-new", messageType = Message.MessageType.Question, content = "Need help")
        runBlocking { MessageRepository().insertMessage(question.toMessageEntity(SettingsModel.getGson(), "")) }
        model.setAndRefreshCurrentConversationData("ack-new", null)

        model.initiateChat("dep-1")
        // initiateChat marks the opening as in progress before it returns, and the await then
        // waits for the flag to turn false.
        assertTrue(model.isChatOpeningApiInProgress == true)
        await("conversation opened") { model.isChatOpeningApiInProgress == false }
        val opened = LiveChatUtil.getChatFromConvID("ack-new")!!
        assertEquals("Sales", opened.departmentName)
        // The server received the stored question under the opened chat's visitor id.
        assertEquals("Need help", server.conversations().conversations()[opened.visitorid]!!.get("question").asString)
        // The host app's start-chat request gets the opened chat.
        assertEquals(opened.chid, (repository.ChatRepository.chatResults["ack-new"]!!.data as SalesIQChat).chid)

        // A start-chat request for a chat that is not stored gets the not-found error.
        model.invokeStartChatCallbackAsync("ack-unknown")
        // Results are keyed by acknowledgement key, and the wait lasts until one is recorded.
        await("not found answered") { repository.ChatRepository.chatResults["ack-unknown"] != null }
        assertEquals(response.ResourceError.CHAT_NOT_FOUND, repository.ChatRepository.chatResults["ack-unknown"]!!.error)
    }

    @Test
    fun waitingChatShowsTheChannelsWaitingMessage() {
        assertEquals(activity.getString(R.string.waiting_message),
            model.getStatusMessage(chat.chid, GetFlowMessageUseCase.WaitType.WaitingMessage))
        // Without a chat id there is no status message.
        assertNull(model.getStatusMessage(null, GetFlowMessageUseCase.WaitType.WaitingMessage))
    }

    @Test
    fun lastOperatorMessageSkipsTheVisitorsOwn() {
        server.messages.putMessage("conv-1", "op-1", "Ann", "Please wait")
        model.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid!!)
        await("operator message shown") { "Please wait" in contents() }
        // The visitor's own message comes after the operator's, so the lookup must skip it to
        // return "Please wait".
        model.sendMessage(chat.convID, chat.chid, chat.visitorid!!, "Hello", Message.MessageType.Text, "m-2")
        await("visitor message shown") { "Hello" in contents() }
        var last: Message? = null
        model.getLastOperatorMessage { last = it }
        await("last operator message") { last != null }
        assertEquals("Please wait", last!!.content)
    }
}
