package app.chat.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.auth.AuthManager
import app.models.AuthenticationType
import app.preferences.ChatPreferences
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import server.ChatServer
import start.Host

/** The input's draft (#12): sent as typed every few seconds, kept when the screen closes, shown again when the chat is reopened. */
@RunWith(RobolectricTestRunner::class)
class ChatDraftTest {
    private val server = ChatServer("draft-secret")
    private val controllers = mutableListOf<ActivityController<ChatActivity>>()

    @Before
    fun start() {
        Host.start(server)
        AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-1", "draft-secret")), AuthenticationType.Register)
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication())
            .putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
    }

    @After
    fun stop() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    private fun open(intent: Intent? = null) =
        Robolectric.buildActivity(ChatActivity::class.java, intent).also { controllers += it }

    @Test
    fun draftSurvivesLeavingAndReopeningTheChat() {
        val first = open()
        val screen = first.setup().get()
        Host.settle { screen.canSend() }
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText("Hello there")
        screen.findViewById<View>(R.id.siq_chat_input_actions).performClick()
        Host.settle { server.conversations().conversations().isNotEmpty() }
        val fragment = screen.supportFragmentManager.fragments.single() as ChatFragment
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText("See you later")
        // Every few seconds the typed text goes to the conversation as the visitor's typing draft.
        Host.settle { server.triggers.events().any { it.get("text")?.asString == "See you later" } }
        val typing = server.triggers.events().single { it.get("text")?.asString == "See you later" }
        assertEquals(fragment.chat!!.visitorid, typing.get("chat_id").asString)
        val chid = fragment.chat!!.chid
        first.pause().stop().destroy()
        Host.settle { LiveChatUtil.getChat(chid)?.draft == "See you later" }
        assertEquals("See you later", LiveChatUtil.getChat(chid)!!.draft)

        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", chid)
        val again = open(intent).setup().get()
        Host.settle { again.canSend() }
        assertEquals("See you later", again.findViewById<EditText>(R.id.siq_chat_message_input).text.toString())
    }
}
