/*
 * Drives ChatActivity under Robolectric against a ChatServer built with the same secret the
 * visitor is started with, then checks what the server and the local chat store hold. Every screen
 * is opened through open, which records its controller so that stop can tear down each screen not
 * already destroyed before the server stops. The first test sends a question while no operator is
 * online and follows it to a left message with status 3. The second reopens a chat by its chid
 * after an operator joins it and checks the server's join record.
 */
package app.chat.ui

import android.content.Intent
import app.preferences.ChatPreferences
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import server.ChatServer
import start.Host
import start.chatFragment
import start.send
import start.shownTexts
import start.startVisitor

/** Conversation jobs from the chat screen: leave a message while no operator is online, join a chat on reopening it. */
@RunWith(RobolectricTestRunner::class)
class ChatOfflineTest {
    /**
     * The secret here must match the one each test passes to Host.startVisitor, since the two are
     * written out separately.
     */
    private val server = ChatServer("offline-secret")
    /**
     * Holds controllers in the order open built them; the reopening test destroys the first one
     * itself.
     */
    private val controllers = mutableListOf<ActivityController<ChatActivity>>()

    @After
    fun stop() {
        // Screens already destroyed are skipped so none is destroyed twice; the rest go through
        // pause, stop and destroy before the server stops.
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /**
     * A null intent gives the default launch; setup takes the activity through create, start and
     * resume, so the returned screen is already showing.
     */
    private fun open(intent: Intent? = null): ChatActivity =
        Robolectric.buildActivity(ChatActivity::class.java, intent).also { controllers += it }.setup().get()

    @Test
    fun firstMessageWithNoOperatorOnlineLeavesAMessage() {
        server.conversations().setOperatorsOnline(false)
        // The channel waits a minute for an operator; with none online the question is left as a message.
        server.settings.put("chat_waiting_time", 60)
        // The single department is reported offline too, matching the server's no-operator state.
        Host.startVisitor(server, "offline-secret", departments = """[{"id":"dep-1","name":"Sales","online":false}]""")
        val screen = open()
        // Waits for both signs that the left message came back: chat status 3 and an action bar
        // title carrying its '#' reference prefix.
        screen.send("Call me back") { screen.chatFragment.chat?.status == 3 && screen.supportActionBar?.title?.startsWith("#") == true }
        // single fails the test if the server recorded zero conversations or more than one.
        val left = server.conversations().conversations().values.single()
        assertEquals("Call me back", left.get("question").asString)
        assertEquals(true, left.has("missed_time")) // answered by …/conversations/leavemessage
        // The local store's copy, looked up by the fragment's chid, must agree with the server:
        // status 3 and the server conversation's id as visitorid.
        val chat = LiveChatUtil.getChat(screen.chatFragment.chat!!.chid)
        assertEquals(3, chat.status)
        assertEquals(left.get("id").asString, chat.visitorid)
        // A missed chat: its question as the title, the question in the list, no raw status body.
        assertEquals("#${left.get("reference_id").asString} | Call me back", screen.supportActionBar?.title)
        // The title can be set before the list shows the question, so the test waits for the text
        // instead of checking it at once.
        Host.settle { "Call me back" in screen.shownTexts() }
        assertFalse(screen.shownTexts().any { "MISSED_CHAT" in it })
    }

    @Test
    fun reopeningAChatAnOperatorJoinedJoinsItOnce() {
        Host.startVisitor(server, "offline-secret")
        val first = open()
        // Waits only for the visitor id, which operatorJoins needs to address the conversation.
        first.send("Hello") { first.chatFragment.chat?.visitorid != null }
        val id = first.chatFragment.chat!!.visitorid!!
        server.live.operatorJoins(id, "op-1", "Olivia", "olivia@example.com")
        // Status 2 marks the joined chat; chid is taken only after it, so the reopened screen
        // finds a joined chat.
        Host.settle { first.chatFragment.chat?.status == 2 }
        val chid = first.chatFragment.chat!!.chid
        // Only the first screen exists here, so single is safe to call; destroying it leaves the
        // reopened screen as the one live screen.
        controllers.single().pause().stop().destroy()

        // The chid extra names the stored chat the new screen opens.
        open(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", chid))
        // joined() maps a conversation id to the set of visitor ids that joined it; the wait ends
        // once an entry exists.
        Host.settle { server.conversations().joined()[id] != null }
        val visitor = ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).getVisitorWmsId()
        // The set must hold exactly the id from getVisitorWmsId and nothing else.
        assertEquals(setOf(visitor), server.conversations().joined()[id])
    }
}
