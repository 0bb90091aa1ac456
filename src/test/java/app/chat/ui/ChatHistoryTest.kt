package app.chat.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.MessageTextBinder
import app.preferences.ChatPreferences
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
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
import start.chatFragment
import start.send
import start.shownTexts
import start.startVisitor

/** An existing conversation opened on the chat screen: its history, older pages, typing. */
@RunWith(RobolectricTestRunner::class)
class ChatHistoryTest {
    private val server = ChatServer("history-secret")

    @Before
    fun start() = Host.startVisitor(server, "history-secret")

    private var controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        System.clearProperty("transcript_limit")
        controller.pause().stop().destroy()
        server.stop()
    }

    /** The visitor opened a conversation from the screen; the operator's [replies] then reach the server. */
    private fun openConversation(vararg replies: String, live: Boolean = true): AppCompatActivity {
        val first = controller.setup().get()
        first.send("Hello there") { server.conversations().conversations().isNotEmpty() }
        val (id, conversation) = server.conversations().conversations().entries.single()
        Host.settle { LiveChatUtil.getChat(conversation.get("chat_id").asString)?.visitorid == id } // the app keeps it
        replies.forEach { if (live) server.messages.putMessage(id, "op-1", "Olivia", it) else server.messages.putPastMessage(id, "op-1", "Olivia", it) }
        controller.pause().stop().destroy()
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", conversation.get("chat_id").asString)
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
        return controller.setup().get()
    }

    @Test
    fun openedConversationShowsItsHistoryAndTitle() {
        server.conversations().setWaitingMessage("Olivia will be with you shortly")
        val screen = openConversation("Hi, how can I help?", "We have three plans.")
        Host.settle { screen.shownTexts().contains("We have three plans.") }
        assertEquals(listOf("We have three plans.", "Hi, how can I help?", "Hello there"), screen.shownTexts().filter { it in listOf("Hello there", "Hi, how can I help?", "We have three plans.") })
        assertEquals("Olivia will be with you shortly", screen.supportActionBar?.title)
    }

    @Test
    fun scrollingUpLoadsOlderMessagesAndTheButtonJumpsBack() {
        System.setProperty("transcript_limit", "20") // a page of 20 messages
        // The channel shows no badge (a shown badge keeps the list at the newest message).
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("can_show_advertise_badge", false)
        val screen = openConversation(*Array(45) { "Reply ${it + 1}" }, live = false) // a history from before this app
        val fragment = screen.chatFragment
        // (The list is left as the screen laid it out: laid out taller, it would show the whole page.)
        val listed = { text: String -> (list(screen).adapter as MessageTextBinder).let { a -> (0 until a.itemCount).any { a.getItem(it)?.content == text } } }
        Host.settle { fragment.chatViewModel.isInitialTranscriptCallCompleted && listed("Reply 45") }
        assertEquals(21, list(screen).adapter!!.itemCount) // the newest page and the question
        val shown = list(screen).layoutManager as LinearLayoutManager
        // Each scroll to the top brings the page before the oldest shown message, until none is left.
        Host.settle { list(screen).scrollToPosition(list(screen).adapter!!.itemCount - 1); listed("Reply 1") }
        val texts = (list(screen).adapter as MessageTextBinder).let { a -> (0 until a.itemCount).map { a.getItem(it)?.content } }
        assertEquals((45 downTo 1).map { "Reply $it" } + "Hello there", texts)
        assertTrue(fragment.chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop) // no more asking
        assertTrue(shown.findFirstVisibleItemPosition() > 0)
        screen.findViewById<View>(R.id.siq_chat_scroll_to_bottom).performClick()
        Host.settle { shown.findFirstVisibleItemPosition() == 0 }
        assertEquals(0, shown.findFirstVisibleItemPosition())
    }

    @Test
    fun typingIsSentAndABlankMessageIsNot() {
        val screen = openConversation("Hi, how can I help?")
        Host.settle { screen.shownTexts().contains("Hi, how can I help?") }
        val id = server.conversations().conversations().keys.single()
        val input = screen.findViewById<EditText>(R.id.siq_chat_message_input)
        input.setText("I nee")
        // The typed text goes out as the visitor's request (the draft's own "typing" events aside).
        val requests = { server.triggers.events().filter { it.get("event").asString == "visitor_request" } }
        Host.settle { requests().isNotEmpty() }
        val typing = requests().map { listOf(it.get("event").asString, it.get("code").asInt, it.get("chat_id").asString) }
        assertEquals(setOf(listOf("visitor_request", 6, id)), typing.toSet())

        val shown = list(screen).adapter!!.itemCount
        input.setText("   ")
        screen.findViewById<View>(R.id.siq_chat_input_actions).performClick()
        Host.settle()
        assertEquals(1, server.messages.messages(id).size)
        assertEquals(shown, list(screen).adapter!!.itemCount)
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
}
