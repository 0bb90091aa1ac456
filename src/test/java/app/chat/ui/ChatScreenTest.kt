package app.chat.ui

import android.view.View
import android.widget.EditText
import app.auth.AuthManager
import app.models.AuthenticationType
import app.preferences.ChatPreferences
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ChatServer
import start.Host
import start.confirm
import start.send
import android.content.DialogInterface
import android.widget.ListView
import android.view.ViewGroup
import androidx.core.view.children
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** The screen takes a tap on its send container (it listens once it has loaded). */
internal fun android.app.Activity.canSend() = findViewById<View>(R.id.siq_chat_input_actions).hasOnClickListeners()

/** The chat screen as the host opens it: ChatActivity holding ChatFragment, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val server = ChatServer("screen-secret")

    @Before
    fun start() {
        Host.start(server)
        AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-1", "screen-secret")), AuthenticationType.Register)
        // The channel's settings as stored for the app: one department, online.
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication())
            .putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
    }

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        // The screen closes, so the lifecycle tracker counts no open screen for the next test.
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun firstMessageOpensTheConversationWithTheDepartment() {
        val screen = controller.setup().get()
        Host.settle { screen.canSend() }
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText("Hello there")
        screen.findViewById<View>(R.id.siq_chat_input_actions).performClick()
        Host.settle { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Hello there", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun firstMessageAsksWhichOfTheOnlineDepartments() {
        // The channel has two departments online: the visitor picks the second.
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("departments",
            """[{"id":"dep-1","name":"Sales","online":true},{"id":"dep-2","name":"Support","online":true}]""")
        val screen = controller.setup().get()
        screen.send("Which plan?") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val views = generateSequence(listOf(ShadowDialog.getLatestDialog().window!!.decorView)) { level ->
            level.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null }
        }
        val departments = views.flatten().filterIsInstance<ListView>().single()
        departments.performItemClick(null, 1, 1)
        Host.settle { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Which plan?", opened.get("question").asString)
        assertEquals("dep-2", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun firstMessageAsksForTheChatConsentOnce() {
        // The channel's settings ask for the visitor's consent before a chat.
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).putString("chat_consent_config", "1")
        val screen = controller.setup().get()
        screen.send("Hello there") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val declined = ShadowDialog.getLatestDialog() as AlertDialog
        declined.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.settle()
        assertTrue(server.conversations().conversations().isEmpty())
        screen.send("Hello again") { ShadowDialog.getLatestDialog().let { it !== declined && it.isShowing } }
        confirm { server.conversations().conversations().isNotEmpty() }
        assertEquals("dep-1", server.conversations().conversations().values.single().getAsJsonObject("department").get("id").asString)
        // The consent is kept: the next message asks nothing.
        ShadowDialog.reset()
        screen.send("Still there?")
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
