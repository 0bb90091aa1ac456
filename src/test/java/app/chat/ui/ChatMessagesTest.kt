/*
 * Checks that a visitor's later messages from the chat screen go to the conversation opened by the
 * first one, and that the screen, reopened by chid, shows the whole exchange and keeps sending to
 * that same conversation. Assertions read the ChatServer's conversations and stored messages, and
 * lastText lets send wait until a given text is the last one stored.
 */
package app.chat.ui

import android.content.Intent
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
import start.send
import start.shownTexts
import start.startVisitor

/** Messages of an opened conversation on the chat screen, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatMessagesTest {
    private val server = ChatServer("screen-secret")

    @Before
    fun start() = Host.startVisitor(server, "screen-secret")

    private var controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /**
     * Null when no message is stored or the last one has no message.text.
     */
    private fun lastText(id: String) = server.messages.messages(id).lastOrNull()?.getAsJsonObject("message")?.get("text")?.asString

    @Test
    fun nextMessageGoesToTheConversationAndTheOperatorsReplyShows() {
        val screen = controller.setup().get()
        screen.send("Hello there") { server.conversations().conversations().isNotEmpty() }
        val (id, conversation) = server.conversations().conversations().entries.single()
        // The operator's reply is put straight into the server's messages.
        server.messages.putMessage(id, "op-1", "Olivia", "Hi, how can I help?")

        // The open screen learnt the opened conversation: the next message goes to it.
        screen.send("I need a quote") { lastText(id) == "I need a quote" }
        assertEquals(1, server.conversations().conversations().size)
        // The stored list starts with the operator's reply; "Hello there" is not among the stored
        // messages.
        assertEquals(listOf("Hi, how can I help?", "I need a quote"), server.messages.messages(id).map { it.getAsJsonObject("message").get("text").asString })

        // The visitor comes back to the conversation: the screen syncs its messages and keeps the chat.
        controller.pause().stop().destroy()
        // The chid extra is the conversation's chat_id, which makes the new activity open that
        // chat.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", conversation.get("chat_id").asString)
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
        val again = controller.setup().get()
        Host.settle { again.shownTexts().containsAll(listOf("Hello there", "Hi, how can I help?", "I need a quote")) }
        val shown = again.shownTexts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Hello there", "Hi, how can I help?", "I need a quote")))
        again.send("Thanks") { lastText(id) == "Thanks" }
        // The message after reopening also goes to the same, single conversation.
        assertEquals(1, server.conversations().conversations().size)
        assertEquals("Thanks", lastText(id))
    }
}
