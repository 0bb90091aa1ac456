package app.chat.ui

import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ChatServer
import start.Host
import start.chatFragment
import start.confirm
import start.goOnline
import start.menu
import start.select
import start.send
import start.startVisitor

/** The chat screen's options menu on a conversation the visitor opened from the screen. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuTest {
    private val server = ChatServer("menu-secret")

    @Before
    fun start() {
        Host.startVisitor(server, "menu-secret")
        Host.goOnline() // ending a chat needs the network
    }

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /** End chat closes the conversation; the ended chat's menu then mails its transcript. */
    @Test
    fun endChatThenEmailTheTranscript() {
        val screen = controller.setup().get()
        val fragment = screen.chatFragment
        // The screen has the conversation the stand-in opened before the visitor ends it.
        screen.send("Hello there") { fragment.chat?.visitorid != null && screen.menu().findItem(2) != null }
        assertEquals("End chat", screen.menu().findItem(2).title.toString())
        screen.select(2)
        confirm { fragment.chat?.status == 4 }
        val chat = fragment.chat!!
        assertEquals(4, chat.status)
        assertEquals(4, LiveChatUtil.getChatFromConvID(chat.convID)!!.status)
        assertEquals(4, server.conversations().conversations()[chat.visitorid]!!.getAsJsonObject("chat_status").get("state").asInt) // ended on the server

        val menu = screen.menu()
        assertEquals(listOf(1), (0 until menu.size()).map { menu.getItem(it).itemId })
        screen.select(1)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        val address = ask.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup
        (address.getChildAt(0) as EditText).setText("visitor@example.com")
        confirm() // the address
        confirm { server.transcripts.mails().isNotEmpty() } // "send to visitor@example.com?"
        val mail = server.transcripts.mails().single()
        assertEquals(listOf("visitor@example.com"), mail.to())
        assertEquals(chat.visitorid, mail.conversation())
        assertEquals(server.conversations().conversations().keys.single(), mail.conversation())
    }

    /** End chat once an operator joined leaves the conversation on the server; the screen then offers the transcript. */
    @Test
    fun endChatAfterAnOperatorJoinedReachesTheServer() {
        val screen = controller.setup().get()
        val fragment = screen.chatFragment
        screen.send("Hello there") { fragment.chat?.visitorid != null }
        val id = fragment.chat!!.visitorid!!
        server.live.operatorJoins(id, "op-1", "Olivia", "olivia@example.com")
        server.messages.putMessage(id, "op-1", "Olivia", "Hi, how can I help?")
        Host.settle { fragment.chat?.status == 2 && screen.menu().findItem(2) != null }
        screen.select(2)
        confirm { screen.menu().findItem(1) != null }
        val conversation = server.conversations().conversations()[id]!!
        assertEquals(3, conversation.getAsJsonObject("chat_status").get("state").asInt)
        assertEquals(3, LiveChatUtil.getChatFromConvID(fragment.chat!!.convID)!!.status)
        val menu = screen.menu()
        assertEquals(listOf(1), (0 until menu.size()).map { menu.getItem(it).itemId })
    }

    /** An end that does not reach the server leaves the chat as it was. */
    @Test
    fun unsentEndLeavesTheChatOpen() {
        val screen = controller.setup().get()
        val fragment = screen.chatFragment
        screen.send("Hello there") { fragment.chat?.visitorid != null && screen.menu().findItem(2) != null }
        server.stop() // the request finds no server
        screen.select(2)
        confirm()
        Host.settle()
        assertEquals(1, fragment.chat!!.status)
        assertEquals(1, LiveChatUtil.getChatFromConvID(fragment.chat!!.convID)!!.status)
        assertEquals("End chat", screen.menu().findItem(2).title.toString())
    }

    /** The transcript dialog with an empty address sends nothing: the screen asks for a valid address. */
    @Test
    fun emptyAddressSendsNoTranscript() {
        val screen = controller.setup().get()
        screen.send("Hello there") { screen.chatFragment.chat?.visitorid != null && screen.menu().findItem(2) != null }
        screen.select(2)
        confirm { screen.menu().findItem(1) != null } // the chat ended: the transcript is offered
        screen.select(1)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        val address = ask.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup
        (address.getChildAt(0) as EditText).setText("")
        confirm()
        assertEquals(screen.getString(R.string.siq_invalid_email), ShadowToast.getTextOfLatestToast())
        assertEquals(ask, ShadowDialog.getLatestDialog()) // no "send to …?" question follows
        assertEquals(emptyList<Any>(), server.transcripts.mails())
    }
}
