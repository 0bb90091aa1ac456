package app.chat.ui

import app.preferences.ChatPreferences
import app.session.ChatSession
import com.google.gson.JsonObject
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

/** The channel's pre-chat form on the chat screen (#8, #7): asked on the first message, answered from the input. */
@RunWith(RobolectricTestRunner::class)
class PreChatFormScreenTest {
    private val server = ChatServer("form-secret")

    @Before
    fun start() {
        // The channel's settings also name the form the session runs.
        server.settings.put(ChatSession.KEY_FORM_ID, "form-1")
        server.messages.putFormConfiguration("online", question("May I have your name?", "name"))
        server.messages.putForm("form-1", listOf(question("Your email?", "email")))
    }

    private fun question(text: String, field: String) = JsonObject().apply {
        addProperty("text", text)
        add("meta", JsonObject().apply { addProperty("field_name", field) })
    }

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun firstMessageAsksTheFormThenOpensTheConversation() {
        Host.startVisitor(server, "form-secret")
        val screen = controller.setup().get()
        screen.send("Hello there") { "May I have your name?" in screen.shownTexts() }
        assertTrue(screen.shownTexts().toString(), "May I have your name?" in screen.shownTexts())
        // The answer goes to the server, which asks the form's next question.
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        assertTrue(screen.shownTexts().toString(), "Your email?" in screen.shownTexts())
        assertTrue(server.conversations().conversations().isEmpty())
        // The last answer completes the form: the conversation opens with the first message.
        screen.send("ann@example.com") { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Hello there", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun withNoOperatorOnlineTheOfflineFormEndsInALeftMessage() {
        server.settings.put("chat_waiting_time", 60)
        server.conversations().setOperatorsOnline(false)
        server.messages.putFormConfiguration("offline", question("We are away. Your name?", "name"))
        Host.startVisitor(server, "form-secret", """[{"id":"dep-1","name":"Sales","online":false}]""")
        val screen = controller.setup().get()
        screen.send("Call me back") { "We are away. Your name?" in screen.shownTexts() }
        assertTrue(screen.shownTexts().toString(), "May I have your name?" !in screen.shownTexts())
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        screen.send("ann@example.com") { screen.chatFragment.chat?.status == 3 }
        val left = server.conversations().conversations().values.single()
        assertEquals("Call me back", left.get("question").asString)
        assertTrue(left.has("missed_time"))
    }

    @Test
    fun storedEmailIsKeptAsTheDraftWhenTheFormAsksForIt() {
        Host.startVisitor(server, "form-secret")
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).putString(ChatPreferences.KEY_VISITOR_EMAIL, "ann@example.com")
        server.messages.putForm("form-1", listOf(question("Your email?", "email").apply {
            getAsJsonObject("meta").add("inputCard", JsonObject().apply { addProperty("type", "VisitorEmail") })
        }))
        val screen = controller.setup().get()
        screen.send("Hello there") { "May I have your name?" in screen.shownTexts() }
        screen.send("Ann") { "Your email?" in screen.shownTexts() }
        val chid = screen.chatFragment.chat!!.chid
        // The visitor steps away (the blank input is kept as the draft) and comes back to the form's question.
        controller.pause()
        Host.settle()
        controller.resume()
        Host.settle { LiveChatUtil.getChat(chid)?.draft == "ann@example.com" }
        assertEquals("ann@example.com", LiveChatUtil.getChat(chid)!!.draft)
    }
}
