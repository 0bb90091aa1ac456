package app.chat.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.auth.AuthManager
import app.models.AuthenticationType
import app.preferences.ChatPreferences
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ChatServer
import start.Host

/** Messages of an opened conversation on the chat screen (#5), against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatMessagesTest {
    private val server = ChatServer("screen-secret")

    @Before
    fun start() {
        Host.start(server)
        AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-1", "screen-secret")), AuthenticationType.Register)
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication())
            .putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
    }

    private var controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /** Types and sends [text], then waits until [arrived] holds. */
    private fun send(screen: Activity, text: String, arrived: () -> Boolean) {
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText(text)
        screen.findViewById<View>(R.id.siq_chat_input_actions).performClick()
        Host.settle(arrived)
    }

    private fun lastText(id: String) = server.messages.messages(id).lastOrNull()?.getAsJsonObject("message")?.get("text")?.asString

    /** The texts the chat list shows, laid out on a phone-sized screen. */
    private fun shownTexts(screen: Activity): List<String> {
        val list = screen.findViewById<ViewGroup>(R.id.siq_chat_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(list)
    }

    @Test
    fun nextMessageGoesToTheConversationAndTheOperatorsReplyShows() {
        val screen = controller.setup().get()
        Host.settle { screen.canSend() }
        send(screen, "Hello there") { server.conversations().conversations().isNotEmpty() }
        val (id, conversation) = server.conversations().conversations().entries.single()
        server.messages.putMessage(id, "op-1", "Olivia", "Hi, how can I help?")

        // The open screen learnt the opened conversation: the next message goes to it.
        send(screen, "I need a quote") { lastText(id) == "I need a quote" }
        assertEquals(1, server.conversations().conversations().size)
        assertEquals(listOf("Hi, how can I help?", "I need a quote"), server.messages.messages(id).map { it.getAsJsonObject("message").get("text").asString })

        // The visitor comes back to the conversation: the screen syncs its messages and keeps the chat.
        controller.pause().stop().destroy()
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", conversation.get("chat_id").asString)
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
        val again = controller.setup().get()
        Host.settle { again.canSend() && shownTexts(again).containsAll(listOf("Hello there", "Hi, how can I help?", "I need a quote")) }
        val shown = shownTexts(again)
        assertTrue(shown.toString(), shown.containsAll(listOf("Hello there", "Hi, how can I help?", "I need a quote")))
        send(again, "Thanks") { lastText(id) == "Thanks" }
        assertEquals(1, server.conversations().conversations().size)
        assertEquals("Thanks", lastText(id))
    }
}
