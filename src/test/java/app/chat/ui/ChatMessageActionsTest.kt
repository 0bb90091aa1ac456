/*
 * Exercises the actions of a long-pressed visitor message (reply, edit, copy, delete, retry) and
 * the action sheet across a recreation, on a ChatActivity under Robolectric against a ChatServer
 * that stores the messages. Setup turns on editing and deleting in the server's settings, starts
 * the visitor, then sends "Hi", which opens the conversation, and "Hello there", its first stored
 * message. Tests compare what the server stored, read through texts and stored, with what row
 * finds in the laid-out list; pick chains the steps of one action: wait for the row, long-press
 * it, wait for the sheet, click the item whose label matches.
 */
package app.chat.ui

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.repository.SettingsRepository
import app.session.ChatSession
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.ChatServer
import start.Host
import start.chatFragment
import start.confirm
import start.send
import start.startVisitor

/** The actions on a long-pressed message of a conversation opened from the chat screen. */
@RunWith(RobolectricTestRunner::class)
class ChatMessageActionsTest {
    private val server = ChatServer("actions-secret")
    private val controller = Robolectric.buildActivity(ChatActivity::class.java)
    /**
     * Reassigned after controller.recreate, since the recreated activity is a new instance.
     */
    private lateinit var screen: ChatActivity
    private lateinit var conversation: String

    @Before
    fun start() {
        // The channel allows editing and deleting messages.
        server.settings.put(ChatSession.KEY_EDIT_ENABLED, true)
        server.settings.put(ChatSession.KEY_DELETE_ENABLED, true)
        Host.startVisitor(server, "actions-secret")
        screen = controller.setup().get()
        // The first message opens the conversation (as its question); the next is one of its messages.
        screen.send("Hi") { server.conversations().conversations().isNotEmpty() }
        // single() both checks that exactly one conversation was opened and gives its id.
        conversation = server.conversations().conversations().keys.single()
        // The screen has the conversation the stand-in opened before the visitor writes on.
        Host.settle { screen.chatFragment.chat?.visitorid == conversation }
        // "Hi" is not among the stored messages (after the edit texts() is exactly ["Hello
        // again"]), so this waits for "Hello there" to be stored.
        screen.send("Hello there") { texts().isNotEmpty() }
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /**
     * Each stored message maps to its nested message.text, or null where it has none.
     */
    private fun texts() = server.messages.messages(conversation).map { it.getAsJsonObject("message")?.get("text")?.asString }

    /** The list's row showing [text], laid out on a phone-sized screen. */
    private fun row(text: String): View? {
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        // Measured and laid out at exactly 1080 by 1920, so its visible rows exist as children
        // when searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Recurses through nested ViewGroups, matching a TextView whose whole text equals text.
        fun shows(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it)) })
        // Returns the first visible row showing the text, or null when none does.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.visibility == View.VISIBLE && shows(it) }
    }

    /** Long presses the message showing [text] and picks [action] in its sheet. */
    private fun pick(text: String, action: String) {
        Host.settle { row(text) != null }
        row(text)!!.performLongClick()
        Host.settle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val sheet = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first() throws when the sheet offers no item with this label, so the test fails at this
        // step.
        val index = (0 until sheet.adapter.count).first { sheet.adapter.getItem(it).toString() == action }
        sheet.performItemClick(sheet.getChildAt(index), index, sheet.adapter.getItemId(index))
        Host.settle()
    }

    private fun stored(text: String): JsonObject = server.messages.messages(conversation).first { it.getAsJsonObject("message")?.get("text")?.asString == text }

    @Test
    fun replyGoesOutWithTheRepliedMessage() {
        pick("Hello there", "Reply")
        val bar = screen.findViewById<View>(R.id.siq_chat_reply_container)
        // The reply bar counts as open while its height is above 0; it is 0 again once the reply
        // is sent.
        Host.settle { bar.layoutParams.height > 0 }
        screen.send("Anyone there?") { texts().contains("Anyone there?") && bar.layoutParams.height == 0 }
        // The reply's stored responded_message carries the id of the stored "Hello there".
        assertEquals(stored("Hello there").get("id").asString, stored("Anyone there?").getAsJsonObject("responded_message").get("id").asString)
        // Sent, the reply is over: its bar has shrunk away.
        assertEquals(0, bar.layoutParams.height)
        // The reply's row quotes the message it answers; a tap on the quote goes to (highlights) that message.
        Host.settle { row("Anyone there?")?.findViewById<View>(R.id.card_reply)?.visibility == View.VISIBLE }
        val quote = row("Anyone there?")!!.findViewById<TextView>(R.id.card_reply)
        assertEquals("Hello there", quote.text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        // single() requires exactly one child whose card_message_text shows "Hello there"; the
        // reply row holds that text in card_reply instead.
        val original = { (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.card_message_text)?.text.toString() == "Hello there" } }
        quote.performClick()
        // The highlight is seen as the original row's background becoming a ColorDrawable.
        Host.settle { original().background is android.graphics.drawable.ColorDrawable }
        assertTrue(original().background is android.graphics.drawable.ColorDrawable)
    }

    @Test
    fun editedMessageChangesAtTheServer() {
        pick("Hello there", "Edit")
        val input = screen.findViewById<EditText>(R.id.siq_chat_message_input)
        // Edit loads the message's text into the input.
        assertEquals("Hello there", input.text.toString())
        // The stored texts become exactly ["Hello again"], so the edit replaced the message
        // instead of adding one.
        screen.send("Hello again") { texts() == listOf("Hello again") }
        assertTrue(stored("Hello again").get("is_edited").asBoolean)
        // The screen shows the new text in the message's place.
        Host.settle { row("Hello again") != null && row("Hello there") == null }
        assertEquals(null, row("Hello there"))
    }

    @Test
    fun copiedMessageIsOnTheClipboard() {
        pick("Hello there", "Copy")
        val clipboard = screen.getSystemService(ClipboardManager::class.java)
        assertEquals("Hello there", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun deletedMessageGoesFromTheServerAndTheScreen() {
        pick("Hello there", "Delete")
        // confirm answers the delete question; both the server and the list must lose the message.
        confirm { texts().isEmpty() && row("Hello there") == null }
        assertTrue(texts().isEmpty())
        assertEquals(null, row("Hello there"))
    }

    @Test
    fun sheetOpenOnRotationClosesInsteadOfActingOnNothing() {
        Host.settle { row("Hello there") != null }
        row("Hello there")!!.performLongClick()
        Host.settle { screen.supportFragmentManager.findFragmentByTag("message_actions") != null }
        // recreate destroys the activity and builds a new one, so screen is read again from the
        // controller.
        controller.recreate()
        screen = controller.get()
        Host.settle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("message_actions"))
        assertFalse((ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true)
    }

    @Test
    fun failedMessageIsSentOnRetry() {
        // The stand-in is down while the visitor sends: the message fails, and is sent again on retry.
        val port = SettingsRepository.getInstance().baseUrl.substringAfterLast(":").trimEnd('/').toInt()
        server.stop()
        // Waits until the view model holds the message with Failure status.
        screen.send("Are you there?") { screen.chatFragment.chatViewModel.messagesStateFlow.value.any { it.content == "Are you there?" && it.status == Message.MessageStatus.Failure } }
        server.start(port)
        // While the server was down it stored nothing for this message.
        assertFalse(texts().contains("Are you there?"))
        pick("Are you there?", "Retry")
        Host.settle { texts().contains("Are you there?") }
        // The retried message is stored once, after "Hello there".
        assertEquals(listOf("Hello there", "Are you there?"), texts())
    }
}
