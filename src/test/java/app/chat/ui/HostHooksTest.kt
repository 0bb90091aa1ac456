/*
 * Checks three hooks the host app sets through ZohoLiveChat.ChatSettings: the chat listener, the
 * title, and the unread badge on HostActivity's launcher. start signs the visitor in before each
 * test, and stop clears the listener and title so neither carries into the next test, then stops
 * the server. Each test builds and destroys its own controllers. The badge test moves between a
 * chat screen, the host screen and a reopened chat, so the order of pause, stop, restart and
 * resume decides which screen is in front at each step.
 */
package app.chat.ui

import android.content.Intent
import android.view.View
import app.fab.HostActivity
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Collections
import launcher.LauncherViewCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host
import start.chatFragment
import start.send
import start.startVisitor

/** What the host app hooks into: the chat listener, the launcher's unread badge, the chat's settings. */
@RunWith(RobolectricTestRunner::class)
class HostHooksTest {
    private val server = ChatServer("hooks-secret")

    @Before
    fun start() = Host.startVisitor(server, "hooks-secret")

    @After
    fun stop() {
        ZohoLiveChat.ChatSettings.setChatListener(null)
        ZohoLiveChat.ChatSettings.setTitle(null)
        server.stop()
    }

    @Test
    fun hostListenerHearsTheChatOpen() {
        // Synchronized so entries the listener adds are seen by the waits below; each entry is the
        // event name followed by the chat's chid.
        val heard = Collections.synchronizedList(mutableListOf<String>())
        ZohoLiveChat.ChatSettings.setChatListener { event, chat -> heard += "$event ${chat?.chid}" }
        val controller = Robolectric.buildActivity(ChatActivity::class.java).setup()
        val fragment = controller.get().chatFragment
        controller.get().send("Hello there") { heard.any { it.startsWith("CHAT_OPEN") } }
        // The whole list is the assertion message, so a failure prints every event heard.
        assertTrue(heard.toString(), "CHAT_OPEN ${fragment.chat?.chid}" in heard)
        controller.pause().stop().destroy()
    }

    @Test
    fun operatorMessagesWithTheChatClosedCountOnTheLauncher() {
        val controller = Robolectric.buildActivity(ChatActivity::class.java).setup()
        val fragment = controller.get().chatFragment
        // Waits for the server conversation, the visitor id and status 1 before leaving, so the
        // intent below carries a chid and convID the server knows.
        controller.get().send("Hello there") { server.conversations().conversations().isNotEmpty() && fragment.chat?.visitorid != null && fragment.chat?.status == 1 }
        val id = server.conversations().conversations().keys.single()
        // Built before the screen is destroyed, while the fragment still holds the chat; convID
        // goes in as acknowledgement_key.
        val chat = Intent(controller.get(), ChatActivity::class.java).putExtra("chid", fragment.chat!!.chid).putExtra("acknowledgement_key", fragment.chat!!.convID)
        // With the chat screen gone, the operator messages below arrive while the chat is closed.
        controller.pause().stop().destroy()

        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        val badge = LauncherViewCache.viewsFor(host.get()).fab.badge
        // No unread messages yet, so the badge starts hidden.
        assertEquals(View.GONE, badge.visibility)
        server.messages.putMessage(id, "op-1", "Olivia", "Are you there?")
        server.messages.putMessage(id, "op-1", "Olivia", "I can help")
        // Two operator messages make the count "2".
        Host.settle { badge.text.toString() == "2" }
        assertEquals("2", badge.text.toString())
        assertEquals(View.VISIBLE, badge.visibility)
        // The chat opened (as its notification opens it), its messages are read: back on the host app, the badge is gone.
        host.pause().stop()
        val opened = Robolectric.buildActivity(ChatActivity::class.java, chat).setup()
        // The wait is on the stored chat's unreadCount reaching zero once the chat screen opens.
        Host.settle { LiveChatUtil.getChat(opened.get().chatFragment.chat?.chid)?.unreadCount == 0 }
        // Back is pressed and the chat paused before the host restarts and resumes, so the host is
        // in front when its badge is read.
        opened.get().onBackPressedDispatcher.onBackPressed()
        opened.pause()
        host.restart().start().resume()
        // Looks the badge up again on each check rather than reusing the earlier reference,
        // reading whatever view the cache holds for the host after its restart.
        val shown = { LauncherViewCache.viewsFor(host.get()).fab.badge }
        Host.settle { shown().visibility == View.GONE }
        assertEquals(View.GONE, shown().visibility)
        // The chat screen is destroyed only after the badge check, then the host.
        opened.stop().destroy()
        host.pause().stop().destroy()
    }

    @Test
    fun hostTitleShowsOnTheChatScreen() {
        // Set before the screen is built so it is in place when the screen opens; stop resets it
        // to null.
        ZohoLiveChat.ChatSettings.setTitle("Help desk")
        val controller = Robolectric.buildActivity(ChatActivity::class.java).setup()
        Host.settle { controller.get().supportActionBar?.title == "Help desk" }
        assertEquals("Help desk", controller.get().supportActionBar?.title)
        controller.pause().stop().destroy()
    }
}
