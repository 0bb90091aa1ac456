package chatvm

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.conversation.sync.ChatRepository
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
    private val activity get() = screen.get()
    private lateinit var model: ChatViewModel
    private val chat = SalesIQChat("ack-1", "chat-1", "conv-1", 0L, 2).apply { attenderName = "Ann" }

    @Before
    fun start() {
        val app = Host.start(server)
        // A started process has no repository or session yet.
        MessagesRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ChatRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSessionStore.clearInstance()
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_VISITOR_WMS_ID, "visitor-1")
        ConversationsDbHelper.syncConversation(chat)
        screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        model = ViewModelProvider(activity).get(ChatViewModel::class.java)
        model.setAndRefreshCurrentConversationData(chat.convID, chat.chid)
    }

    @After
    fun stop() {
        screen.pause().stop().destroy()
        server.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun contents() = model.messagesStateFlow.value.map { it.content }

    @Test
    fun sentMessageShowsInMessagesAndReachesServer() {
        model.sendMessage(chat.convID, chat.chid, chat.visitorid!!, "Hello", Message.MessageType.Text, "m-1")
        await("message shown") { "Hello" in contents() }
        await("message sent") { server.messages.messages("conv-1").isNotEmpty() }
    }

    @Test
    fun transcriptSyncBringsServerMessagesAndSyncState() {
        server.messages.putMessage("conv-1", "\$bot", "Bot", "Welcome")
        val synced = mutableListOf<Boolean>()
        model.syncMessagesTranscript(chat.convID, chat.visitorid, chat.chid!!) { synced += it }
        await("sync answered") { synced.isNotEmpty() }
        assertEquals(listOf(true), synced)
        await("synced message shown") { "Welcome" in contents() }
        assertTrue(model.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop)
        assertTrue(model.isInitialTranscriptCallCompleted && model.isMessagesReceivedAfterFirstApi())
    }

    @Test
    fun callStartsOnlyWhenCallsAreEnabled() {
        model.startCall(activity, chat)
        await("refusal shown") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.chat_validity_error) }
        assertTrue(server.triggers.callStates().isEmpty())

        ChatSessionStore.getOrCreateInstance().channel = Channel(Channel.CallConfigurations(enabled = true))
        model.startCall(activity, chat)
        await("call state sent") { server.triggers.callStates().containsKey("conv-1") }
    }

    @Test
    fun botTriggerIsRunInTheConversation() = runBlocking {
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
            Message(acknowledgementKey = "ack-1", chatId = "chat-1", id = it, messageType = Message.MessageType.Text, content = it,
                meta = Message.Meta(typingDelay = 1))
        }
        val typing = mutableListOf<List<String>>()
        val run = model.viewModelScope.launch(Dispatchers.IO) { model.runMessageTyping(0, messages) }
        await("typing ended") {
            model.messagesStateFlow.value.filter { it.isTyping == true }.map { it.id }.let { if (typing.lastOrNull() != it) typing += it }
            run.isCompleted
        }
        await("last shown") { model.messagesStateFlow.value.none { it.isTyping == true } }
        assertEquals(listOf(listOf("t-1"), listOf("t-2")), typing.filter { it.isNotEmpty() })
        assertTrue(contents().containsAll(listOf("t-1", "t-2")))
    }
}
