package app.chat.ui

import android.view.View
import android.view.ViewGroup
import app.resources2.StringRes
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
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
import org.robolectric.shadows.ShadowDialog
import server.ChatServer
import start.Host
import start.chatFragment
import start.menu
import start.send
import start.shownTexts
import start.startVisitor

/** Realtime events of the open conversation reach the chat screen (#11, #12, #5), pushed by the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatLiveTest {
    private val server = ChatServer("live-secret")

    @Before
    fun start() = Host.startVisitor(server, "live-secret")

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /** Opens the screen and a conversation with a first message; gives the screen's fragment and the conversation's id. */
    private fun open(): Pair<ChatFragment, String> {
        val screen = controller.setup().get()
        val fragment = screen.chatFragment
        screen.send("Hello there") { fragment.chat?.visitorid != null && fragment.chat?.status == 1 }
        return fragment to server.conversations().conversations().keys.single()
    }

    @Test
    fun operatorJoinsWritesTypesRetitlesAndClosesTheOpenChat() {
        val (fragment, id) = open()
        val screen = fragment.requireActivity() as ChatActivity
        val title = { screen.supportActionBar?.title?.toString() }

        server.live.operatorJoins(id, "op-1", "Olivia", "olivia@example.com")
        Host.settle { fragment.chat?.status == 2 && title() == "Olivia" }
        assertEquals(2, LiveChatUtil.getChat(fragment.chat?.chid)!!.status)
        assertEquals("Olivia", title())

        server.messages.putMessage(id, "op-1", "Olivia", "Hi, how can I help?")
        val list = screen.findViewById<ViewGroup>(R.id.siq_chat_list)
        Host.settle { "Hi, how can I help?" in shownTexts(list) }
        assertTrue(shownTexts(list).toString(), shownTexts(list).containsAll(listOf("Hi, how can I help?", "Hello there")))

        server.live.typing(id, true)
        Host.settle { fragment.toolbar?.subtitle != null }
        assertEquals(screen.getString(StringRes.typingIndicator), fragment.toolbar?.subtitle)

        server.live.title(id, "Talk to Sales", null)
        Host.settle { title() == "Talk to Sales" }
        assertEquals("Talk to Sales", title())

        // Closed by the operator: the menu offers the transcript instead of ending the chat.
        server.live.closeChat(id)
        Host.settle { fragment.chat?.status == 4 }
        val menu = screen.menu()
        assertEquals(4, LiveChatUtil.getChat(fragment.chat?.chid)!!.status)
        assertEquals(listOf(1), (0 until menu.size()).map { menu.getItem(it).itemId })
        Host.settle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true) // the transcript is offered, not asked for
    }

    @Test
    fun queuePositionAndWaitShowWhileWaiting() {
        val (fragment, id) = open()
        server.live.queue(id, 3, 60)
        val queue = fragment.chatViewHolder.llQueue
        Host.settle { queue.visibility == View.VISIBLE && shownTexts(queue).any { it.startsWith("An operator will join you in") } }
        assertEquals(View.VISIBLE, queue.visibility)
        assertEquals("03", fragment.chatViewHolder.tvQueueNumber.text.toString())
        assertTrue(shownTexts(queue).toString(), shownTexts(queue).any { it.matches(Regex("An operator will join you in 0[23]:\\d\\d mins")) })
    }

    @Test
    fun endTimerCountsDownAndStopsOnTheOpenChat() {
        val (fragment, id) = open()
        val timer = fragment.chatViewHolder.timerLayout
        val label = fragment.chatViewHolder.timerLabel
        server.live.endTimer(id, System.currentTimeMillis(), 30)
        Host.settle { timer.visibility == View.VISIBLE && label.text.startsWith("This chat will end in") }
        assertTrue(label.text.toString(), label.text.matches(Regex("This chat will end in (2\\d|30) seconds")))
        assertEquals(30L, LiveChatUtil.getChat(fragment.chat?.chid)!!.timerEndTime)

        server.live.stopEndTimer(id)
        Host.settle { timer.visibility == View.GONE }
        Host.settle()
        assertEquals(View.GONE, timer.visibility)
        assertEquals(0L, LiveChatUtil.getChat(fragment.chat?.chid)!!.timerEndTime)
    }

    @Test
    fun sentMessageIsConfirmedByTheServersDelivery() {
        val (fragment, id) = open()
        val sent = { fragment.chatViewModel.messagesStateFlow.value.firstOrNull { it.content == "I need a quote" } }
        fragment.requireActivity().send("I need a quote") { sent()?.status == Message.MessageStatus.Sent }
        assertEquals(Message.MessageStatus.Sent, sent()?.status)
        assertEquals(sent()?.id, server.messages.messages(id).last().get("id").asString)
    }
}
