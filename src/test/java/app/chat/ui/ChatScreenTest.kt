package app.chat.ui

import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host
import start.send
import start.startVisitor

/** The chat screen as the host opens it: ChatActivity holding ChatFragment, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val server = ChatServer("screen-secret")

    @Before
    fun start() = Host.startVisitor(server, "screen-secret")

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
        screen.send("Hello there") { server.conversations().conversations().isNotEmpty() }
        val opened = server.conversations().conversations().values.single()
        assertEquals("Hello there", opened.get("question").asString)
        assertEquals("dep-1", opened.getAsJsonObject("department").get("id").asString)
    }
}
