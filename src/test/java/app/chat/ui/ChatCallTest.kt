/*
 * Checks that the chat screen's menu item with id 3 starts an audio call only when the server's
 * channel settings enable calls. Each test opens a conversation by sending a message, has an
 * operator join it on the server and waits for the chat to reach status 2, then looks for item 3.
 * A started call shows on the server as a call state keyed by the visitor id, carrying the joined
 * operator's name.
 */
package app.chat.ui

import android.content.pm.PackageManager
import com.google.gson.JsonParser
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ChatServer
import start.Host
import start.chatFragment
import start.confirm
import start.menu
import start.select
import start.send
import start.startVisitor

/** An audio call started from the chat screen's call item, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatCallTest {
    private val server = ChatServer("call-secret")
    /**
     * Built without an intent at construction; setup() runs in each test after startVisitor, so
     * the visitor exists before the screen opens.
     */
    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @Before
    fun start() {
        // The device has a microphone (a call needs it).
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /** Opens a conversation that the operator [operator] joins; gives its id. */
    private fun ChatActivity.openJoined(operator: String): String {
        // Waits until the chat has a visitor id and status 1, i.e. the first message has opened
        // the conversation.
        send("Hello") { chatFragment.chat?.visitorid != null && chatFragment.chat?.status == 1 }
        // single() also requires that exactly one conversation exists on the server.
        val id = server.conversations().conversations().keys.single()
        server.live.operatorJoins(id, "op-1", operator, "op@example.com")
        // The operator's join reaches the screen asynchronously, moving the chat to status 2.
        Host.settle { chatFragment.chat?.status == 2 }
        return id
    }

    @Test
    fun callItemStartsTheCallWhenTheChannelTakesCalls() {
        // The channel's settings on the server: calls enabled.
        server.settings.put("channel", JsonParser.parseString("""{"call_configurations":{"enabled":true}}"""))
        Host.startVisitor(server, "call-secret")
        val screen = controller.setup().get()
        screen.openJoined("Olivia")
        // Item 3 is polled until present and enabled, which happens only after the join has
        // settled.
        Host.settle { screen.menu().findItem(3)?.isEnabled == true }
        screen.select(3)
        // confirm waits for the server to record the call state.
        confirm { server.triggers.callStates().isNotEmpty() }
        val visitor = screen.chatFragment.chat!!.visitorid
        // The call state is looked up by the visitor id, and its operator_name is the name given
        // at the join.
        assertEquals("Olivia", server.triggers.callStates()[visitor]?.get("operator_name")?.asString)
    }

    @Test
    fun noCallItemWhenTheChannelTakesNoCalls() {
        Host.startVisitor(server, "call-secret")
        val screen = controller.setup().get()
        screen.openJoined("Olivia")
        // Without call_configurations in the settings, item 3 is never added and no call state is
        // recorded.
        assertNull(screen.menu().findItem(3))
        assertTrue(server.triggers.callStates().isEmpty())
    }
}
