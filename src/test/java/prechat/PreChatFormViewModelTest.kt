/*
 * Tests the pre-chat form's view model against a local ChatServer under Robolectric. Each test
 * restarts the host with the server and submits the form through startChat. It then checks both
 * the SalesIQChat handed back and what the server recorded. submit turns the asynchronous call
 * into a blocking one by idling the main looper until the success callback fires. Between submits,
 * the tests change the server's operator availability or the session store's channel, and these
 * changes decide which branch startChat takes.
 */
package prechat

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.conversation.sync.ChatRepository
import app.session.ChatSessionStore
import app.wms.WmsStatus
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ChatServer
import start.Host
import status.AppStatus
import app.media.MediaType as ConversationType

@RunWith(RobolectricTestRunner::class)
class PreChatFormViewModelTest {
    private val server = ChatServer("prechat-secret")
    private lateinit var activity: ComponentActivity
    private lateinit var model: PreChatFormViewModel

    @Before
    fun start() {
        Host.start(server)
        // A started process has no repository, session or connection yet.
        ChatRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSessionStore.clearInstance()
        WmsStatus.setConnected(false)
        // setup() takes the activity through create, start and resume, so it can own the view
        // model; each test therefore gets a fresh PreChatFormViewModel scoped to its own activity.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        model = ViewModelProvider(activity).get(PreChatFormViewModel::class.java)
    }

    @After
    fun stop() = server.stop()

    /** Submits the form as the screen does and waits on the main thread for the chat it gets. */
    private fun submit(key: String, type: ConversationType = ConversationType.Chat): SalesIQChat? {
        // A key submitted before reuses its stored chat, so the second "ack-offline" submit acts
        // on the missed chat; otherwise a new chat holds only the key, status 1 and department
        // dep-1.
        val chat = LiveChatUtil.getChatFromConvID(key) ?: SalesIQChat(key, null, null, 0L, 1).apply { deptid = "dep-1" }
        val question = Message(acknowledgementKey = key, id = "q-$key", messageType = Message.MessageType.Question, content = "Hello")
        val results = mutableListOf<SalesIQChat?>()
        // A success may carry null (a refused audio call), so results holds nullable chats; the
        // failure callback throws through error(), failing the test.
        model.startChat(activity, chat, question, listOf(question), type, { results += it }, { error("error $it") })
        val deadline = System.currentTimeMillis() + 60_000
        // Polls for up to 60 s: idle() runs work already posted to the main thread, and the sleep
        // gives background threads time to post more.
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle runs anything posted after the callback, such as the toast the test reads
        // next.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if no result arrived before the deadline or if the callback fired more
        // than once.
        return results.single()
    }

    @Test
    fun submitCreatesConversationOrLeavesMessageWhenNoOperatorIsOnline() {
        val created = submit("ack-chat")!!
        assertEquals(1, created.status)
        // The server keys conversations by the chat's visitorid and keeps the submitted question
        // text.
        assertEquals("Hello", server.conversations().conversations()[created.visitorid]!!.get("question").asString)

        // No operator online: the conversation is missed, the visitor is told, the form is now offline.
        server.conversations().setOperatorsOnline(false)
        val missed = submit("ack-offline")!!
        assertEquals(3, missed.status)
        assertEquals(activity.getString(R.string.prechat_operators_offline), ShadowToast.getTextOfLatestToast())
        // The missed submit leaves Offline among the model's statuses, and this makes the next
        // submit of the same key leave a message.
        assertTrue(AppStatus.Offline in model.getAppStatuses())

        // Submitted again while offline, the form leaves a message.
        val left = submit("ack-offline")!!
        assertEquals(3, left.status)
        assertTrue(left.missedTime!! > 0)
        assertEquals(activity.getString(R.string.prechat_message_left), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun audioCallStartsOnlyWhenCallsAreEnabled() {
        // With no call configuration on the session's channel, an audio submit yields null and
        // creates nothing on the server.
        assertNull(submit("ack-call-refused", ConversationType.Audio))
        assertTrue(server.conversations().conversations().isEmpty())

        ChatSessionStore.getOrCreateInstance().channel = Channel(Channel.CallConfigurations(enabled = true))
        val call = submit("ack-call", ConversationType.Audio)!!
        assertEquals(SalesIQChat.ChatType.Call, call.type)
        assertEquals("call", server.conversations().conversations()[call.visitorid]!!.get("type").asString)
    }
}
