package app.chat.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.auth.AuthManager
import app.models.AuthenticationType
import app.preferences.ChatPreferences
import app.session.ChatSession
import com.google.gson.JsonObject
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

/** The channel's pre-chat form on the chat screen (#8, #7): asked on the first message, answered from the input. */
@RunWith(RobolectricTestRunner::class)
class PreChatFormScreenTest {
    private val server = ChatServer("form-secret")

    @Before
    fun start() {
        val app = Host.start(server)
        AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-1", "form-secret")), AuthenticationType.Register)
        // The channel's settings as stored for the app: one department, online, and the form the session runs.
        val preferences = ChatPreferences.getInstance(app)
        preferences.putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
        preferences.putString(ChatPreferences.KEY_APP_ID, "app-1")
        app.getSharedPreferences("siq_chat_session", 0).edit().putString(ChatSession.KEY_FORM_ID, "form-1").commit()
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

    /** Sends [text] from the input, then waits until [done] holds. */
    private fun send(screen: ChatActivity, text: String, done: () -> Boolean) {
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText(text)
        screen.findViewById<View>(R.id.siq_chat_input_actions).performClick()
        Host.settle(done)
    }

    /** The texts the chat list shows. */
    private fun shown(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun firstMessageAsksTheFormThenOpensTheConversation() {
        val screen = controller.setup().get()
        Host.settle { screen.canSend() }
        val list = screen.findViewById<View>(R.id.siq_chat_list)
        send(screen, "Hello there") { "May I have your name?" in shown(list) }
        assertTrue(shown(list).toString(), "May I have your name?" in shown(list))
        // The answer goes to the server, which asks the form's next question.
        send(screen, "Ann") { "Your email?" in shown(list) }
        assertTrue(shown(list).toString(), "Your email?" in shown(list))
        assertTrue(server.conversations().conversations().isEmpty())
        // The last answer completes the form: the conversation opens with the first message.
        send(screen, "ann@example.com") { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Hello there", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }
}
