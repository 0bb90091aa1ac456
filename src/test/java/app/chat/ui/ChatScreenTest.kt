package app.chat.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.InsetsSource
import android.view.InsetsState
import android.view.WindowInsets
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ChatServer
import start.Host
import start.confirm
import start.pickDepartment
import start.send
import start.startVisitor

/** The chat screen as the host opens it: ChatActivity holding ChatFragment, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val server = ChatServer("screen-secret")

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        // The screen closes, so the lifecycle tracker counts no open screen for the next test.
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun firstMessageOpensTheConversationWithTheDepartment() {
        Host.startVisitor(server, "screen-secret")
        val screen = controller.setup().get()
        screen.send("Hello there") { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Hello there", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun keyboardOpeningLeavesTheScreenWorking() {
        Host.startVisitor(server, "screen-secret")
        val screen = controller.setup().get()
        // The window reports the keyboard as shown, as the system does when the input is tapped.
        val insets = screen.window.decorView.viewRootImpl.insetsController
        val state = InsetsState(insets.state, true)
        state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime()).setFrame(0, 1200, 1080, 1920).setVisible(true)
        insets.onStateChanged(state)
        shadowOf(Looper.getMainLooper()).idle()
        screen.send("Hello there") { server.conversations().conversations().isNotEmpty() }
    }

    @Test
    fun firstMessageWithoutSignInOpensTheConversationWithTheDepartment() {
        server.settings.put("departments", JsonParser.parseString("""[{"id":"dep-1","name":"Sales","online":true}]"""))
        Host.start(server)
        val screen = controller.setup().get()
        // The screen asks for the channel's settings as it opens.
        Host.settle { app.color.DepartmentHelper.getDepartments(false, null, null).isNotEmpty() }
        screen.send("Sin registrarme: ¿abren el sábado?") { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Sin registrarme: ¿abren el sábado?", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun firstMessageAsksWhichOfTheOnlineDepartments() {
        // The channel's settings on the server name two departments online: the visitor picks the second.
        Host.startVisitor(server, "screen-secret",
            """[{"id":"dep-1","name":"Sales","online":true},{"id":"dep-2","name":"Support","online":true}]""")
        val screen = controller.setup().get()
        screen.send("Which plan?") { ShadowDialog.getLatestDialog()?.isShowing == true }
        pickDepartment(1) { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Which plan?", opened.get("question").asString)
        assertEquals("dep-2", opened.getAsJsonObject("department").get("id").asString)
    }

    @Test
    fun firstMessageAsksForTheChatConsentOnce() {
        // The channel's settings ask for the visitor's consent before a chat.
        server.settings.put("chat_consent_config", 1)
        Host.startVisitor(server, "screen-secret")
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

    @Test
    fun pickedDepartmentAsksForTheChatConsentOnce() {
        val consent = consentForTheSecondDepartment()
        confirm { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Quiero darme de baja", opened.get("question").asString)
        assertEquals("dep-2", opened.getAsJsonObject("department").get("id").asString)
        // Agreeing asked nothing more.
        assertTrue(ShadowDialog.getLatestDialog() === consent)
    }

    @Test
    fun pickedDepartmentWithTheChatConsentDeclinedOpensNothingUntilAgreed() {
        val declined = consentForTheSecondDepartment()
        declined.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Declining gives the question back to the input.
        val input = { controller.get().findViewById<TextView>(R.id.siq_chat_message_input).text.toString() }
        Host.settle { input() == "Quiero darme de baja" }
        assertEquals("Quiero darme de baja", input())
        assertTrue(server.conversations().conversations().isEmpty())
        // Sent again, the question asks for the consent once more; agreeing opens it with the picked department.
        controller.get().send(input()) { ShadowDialog.getLatestDialog().let { it !== declined && it.isShowing } }
        val consent = ShadowDialog.getLatestDialog()
        confirm { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Quiero darme de baja", opened.get("question").asString)
        assertEquals("dep-2", opened.getAsJsonObject("department").get("id").asString)
        assertTrue(ShadowDialog.getLatestDialog() === consent)
    }

    /**
     * Consent asked with no text of the channel's own, two departments online: the visitor's first
     * message, the second department picked; gives the consent dialog, which shows the default text.
     */
    private fun consentForTheSecondDepartment(): AlertDialog {
        server.settings.put("chat_consent_config", 1)
        Host.startVisitor(server, "screen-secret",
            """[{"id":"dep-1","name":"Sales","online":true},{"id":"dep-2","name":"Support","online":true}]""")
        val screen = controller.setup().get()
        screen.send("Quiero darme de baja") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val departments = ShadowDialog.getLatestDialog()
        pickDepartment(1) { ShadowDialog.getLatestDialog().let { it !== departments && it.isShowing } }
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.siq_chat_consent_message), consent.findViewById<TextView>(android.R.id.message)!!.text.toString())
        return consent
    }
}
