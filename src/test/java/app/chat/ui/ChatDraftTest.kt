/*
 * Checks that text typed into the chat input reaches the server as a typing event for the
 * conversation, is kept as the chat's draft once the screen is destroyed, and is put back into the
 * input when the same chat is opened again by its chid. Every controller made through open() is
 * kept, so stop() can take down any screen still alive.
 */
package app.chat.ui

import android.content.Intent
import android.widget.EditText
import com.zoho.livechat.android.R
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
import start.chatFragment
import start.send
import start.startVisitor

/** The input's draft: sent as typed every few seconds, kept when the screen closes, shown again when the chat is reopened. */
@RunWith(RobolectricTestRunner::class)
class ChatDraftTest {
    private val server = ChatServer("draft-secret")
    /**
     * Holds every screen opened in a test, including ones the test destroys itself.
     */
    private val controllers = mutableListOf<ActivityController<ChatActivity>>()

    @Before
    fun start() = Host.startVisitor(server, "draft-secret")

    @After
    fun stop() {
        // Only screens not yet destroyed are taken down, since the test has already destroyed the
        // first one.
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * With a null intent the screen opens without a chid.
     */
    private fun open(intent: Intent? = null) =
        Robolectric.buildActivity(ChatActivity::class.java, intent).also { controllers += it }

    @Test
    fun draftSurvivesLeavingAndReopeningTheChat() {
        val first = open()
        val screen = first.setup().get()
        // send waits until the server has a conversation, so the typed draft has a conversation to
        // go to.
        screen.send("Hello there") { server.conversations().conversations().isNotEmpty() }
        val fragment = screen.chatFragment
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText("See you later")
        // Every few seconds the typed text goes to the conversation as the visitor's typing draft.
        Host.settle { server.triggers.events().any { it.get("text")?.asString == "See you later" } }
        val typing = server.triggers.events().single { it.get("text")?.asString == "See you later" }
        // The typing event is addressed by the visitor id, not by the local chid.
        assertEquals(fragment.chat!!.visitorid, typing.get("chat_id").asString)
        // The chid is the local key the draft is stored under and the screen is reopened with.
        val chid = fragment.chat!!.chid
        first.pause().stop().destroy()
        // The draft is written after destroy, so the stored chat is polled until it holds the
        // typed text.
        Host.settle { LiveChatUtil.getChat(chid)?.draft == "See you later" }
        assertEquals("See you later", LiveChatUtil.getChat(chid)!!.draft)

        // The chid extra opens the same chat instead of a new one.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", chid)
        val input = open(intent).setup().get().findViewById<EditText>(R.id.siq_chat_message_input)
        // The restored draft reaches the input after setup, so it is polled rather than read at
        // once.
        Host.settle { input.text.toString() == "See you later" }
        assertEquals("See you later", input.text.toString())
    }
}
