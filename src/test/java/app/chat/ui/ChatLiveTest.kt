/*
 * Drives a ChatActivity under Robolectric against a ChatServer whose realtime events (operator
 * join, typing, title, close, queue, end timer, app status, translation) are pushed to the open
 * conversation, and checks how the screen, its fragment and the chat stored through LiveChatUtil
 * react. Each test calls open first: its first message makes the server create exactly one
 * conversation, and the fragment holds a chat with a visitor id and status 1. The test then calls
 * server.live or server.messages with that conversation id, lets the app settle on the visible
 * result, and asserts. The visitor session is started before each test; afterwards the activity is
 * destroyed and the server stopped.
 */
package app.chat.ui

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.preferences.ChatPreferences
import app.repository.SettingsRepository
import app.resources2.StringRes
import app.wms.WmsStatus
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ChatServer
import start.Host
import start.chatFragment
import start.goOnline
import start.menu
import start.send
import start.shownTexts
import start.startVisitor
import java.net.URI

/** Realtime events of the open conversation reach the chat screen, pushed by the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatLiveTest {
    /**
     * The same secret string is passed to Host.startVisitor in start; the two must stay equal.
     */
    private val server = ChatServer("live-secret")

    @Before
    fun start() = Host.startVisitor(server, "live-secret")

    /**
     * open runs this controller's lifecycle through setup, and stop runs pause, stop and destroy
     * on the same controller.
     */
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
        // The send condition needs the fragment's chat to have a visitor id and status 1, so the
        // events pushed later find a chat already bound to the conversation.
        screen.send("Hello there") { fragment.chat?.visitorid != null && fragment.chat?.status == 1 }
        // single() fails unless sending created exactly one conversation; its key is the id that
        // the server's live and messages calls take.
        return fragment to server.conversations().conversations().keys.single()
    }

    @Test
    fun operatorJoinsWritesTypesRetitlesAndClosesTheOpenChat() {
        val (fragment, id) = open()
        val screen = fragment.requireActivity() as ChatActivity
        // A lambda, so each call reads the action bar's current title and can serve as a settle
        // condition.
        val title = { screen.supportActionBar?.title?.toString() }

        server.live.operatorJoins(id, "op-1", "Olivia", "olivia@example.com")
        // Waiting on both the fragment's status and the title keeps the assertions below from
        // running before the join has reached each of them.
        Host.settle { fragment.chat?.status == 2 && title() == "Olivia" }
        // Checks the chat that LiveChatUtil holds for the chid, not only the fragment's own copy.
        assertEquals(2, LiveChatUtil.getChat(fragment.chat?.chid)!!.status)
        assertEquals("Olivia", title())

        server.messages.putMessage(id, "op-1", "Olivia", "Hi, how can I help?")
        val list = screen.findViewById<ViewGroup>(R.id.siq_chat_list)
        Host.settle { "Hi, how can I help?" in shownTexts(list) }
        // The assertion message is the list of shown texts, so a failure reports what the list
        // held.
        assertTrue(shownTexts(list).toString(), shownTexts(list).containsAll(listOf("Hi, how can I help?", "Hello there")))

        server.live.typing(id, true)
        // Waits for any subtitle to appear, then asserts its exact text against the
        // typingIndicator string.
        Host.settle { fragment.toolbar?.subtitle != null }
        assertEquals(screen.getString(StringRes.typingIndicator), fragment.toolbar?.subtitle)

        server.live.title(id, "Talk to Sales", null)
        Host.settle { title() == "Talk to Sales" }
        assertEquals("Talk to Sales", title())

        // Closed by the operator: the menu offers the transcript instead of ending the chat.
        server.live.closeChat(id)
        // Only the status is awaited; the menu is read after it.
        Host.settle { fragment.chat?.status == 4 }
        val menu = screen.menu()
        assertEquals(4, LiveChatUtil.getChat(fragment.chat?.chid)!!.status)
        // After the close the menu holds exactly one item, id 1; item 2 is no longer offered.
        assertEquals(listOf(1), (0 until menu.size()).map { menu.getItem(it).itemId })
        // One more settle gives any dialog the chance to appear; isShowing != true also passes
        // when no dialog was ever made.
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
        // The queue position 3 shows zero-padded as "03".
        assertEquals("03", fragment.chatViewHolder.tvQueueNumber.text.toString())
        // The pattern accepts a wait of either 02 or 03 minutes with any seconds, so the exact
        // moment of reading does not matter.
        assertTrue(shownTexts(queue).toString(), shownTexts(queue).any { it.matches(Regex("An operator will join you in 0[23]:\\d\\d mins")) })
    }

    @Test
    fun endTimerCountsDownAndStopsOnTheOpenChat() {
        val (fragment, id) = open()
        val timer = fragment.chatViewHolder.timerLayout
        val label = fragment.chatViewHolder.timerLabel
        // Starts at the current clock time with 30; the label pattern below matches any whole
        // number from 0 to 30 seconds.
        server.live.endTimer(id, System.currentTimeMillis(), 30)
        Host.settle { timer.visibility == View.VISIBLE && label.text.startsWith("This chat will end in") }
        assertTrue(label.text.toString(), label.text.matches(Regex("This chat will end in ([12]?\\d|30) seconds")))
        // The stored timerEndTime is the 30 that was passed, not a clock time.
        assertEquals(30L, LiveChatUtil.getChat(fragment.chat?.chid)!!.timerEndTime)

        server.live.stopEndTimer(id)
        Host.settle { timer.visibility == View.GONE }
        // A second settle after the layout hid means the assertions see it still hidden once
        // pending work has run.
        Host.settle()
        assertEquals(View.GONE, timer.visibility)
        // Stopping the timer resets the stored timerEndTime to 0.
        assertEquals(0L, LiveChatUtil.getChat(fragment.chat?.chid)!!.timerEndTime)
    }

    @Test
    fun sentMessageIsConfirmedByTheServersDelivery() {
        val (fragment, id) = open()
        // Looks the message up by content in the view model's current messages; null until the
        // send has added it.
        val sent = { fragment.chatViewModel.messagesStateFlow.value.firstOrNull { it.content == "I need a quote" } }
        fragment.requireActivity().send("I need a quote") { sent()?.status == Message.MessageStatus.Sent }
        assertEquals(Message.MessageStatus.Sent, sent()?.status)
        // The client's message id equals the id the server stored last, so the Sent status belongs
        // to that same message.
        assertEquals(sent()?.id, server.messages.messages(id).last().get("id").asString)
    }

    @Test
    fun aDroppedConnectionShowsTheReconnectBarWhoseTapConnectsAndResyncs() {
        val (fragment, id) = open()
        // The device is online before the drop, so the bar below comes from the stopped server;
        // the next test drops the connection before going online.
        Host.goOnline()
        val bar = fragment.chatViewHolder.reconnectLayout()
        // The port is read before stopping, so server.start reopens on the address the app already
        // uses.
        val port = URI(SettingsRepository.getInstance().baseUrl).port
        server.stop() // the poll fails: the connection is down
        Host.settle { bar.visibility == View.VISIBLE }
        assertEquals(false, WmsStatus.isConnected())
        assertEquals(listOf(fragment.getString(R.string.siq_reconnect)), shownTexts(bar))

        // The operator writes while the visitor is away; the server comes back; a tap connects again and resyncs.
        server.messages.putMessage(id, "op-1", "Olivia", "Are you still there?")
        server.start(port)
        // The restarted server has no joined record for the conversation before the tap, so the
        // later check shows the tap joined again.
        assertEquals(null, server.conversations().joined()[id])
        bar.performClick()
        val list = fragment.requireActivity().findViewById<ViewGroup>(R.id.siq_chat_list)
        Host.settle { "Are you still there?" in shownTexts(list) && bar.visibility == View.GONE }
        assertTrue(shownTexts(list).toString(), "Are you still there?" in shownTexts(list))
        assertEquals(View.GONE, bar.visibility)
        assertTrue(WmsStatus.isConnected())
        Host.settle { server.conversations().joined()[id].orEmpty().isNotEmpty() } // the tap joins the conversation again
        // The only member joined to the conversation is this visitor's WMS id from
        // ChatPreferences.
        assertEquals(setOf(ChatPreferences.getInstance(fragment.requireActivity().application).getVisitorWmsId()), server.conversations().joined()[id])
    }

    @Test
    fun aConnectionDroppedWithNoNetworkConnectsAgainWhenTheNetworkComesBack() {
        val (fragment, id) = open()
        val port = URI(SettingsRepository.getInstance().baseUrl).port
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        server.stop() // the device has no network: the feed waits for one
        // Waits until the app has registered a network callback with ConnectivityManager, which
        // the shadow records.
        Host.settle { shadowOf(connectivity).networkCallbacks.isNotEmpty() }
        server.messages.putMessage(id, "op-1", "Olivia", "Back online?")
        server.start(port)
        Host.goOnline()
        // The server is up and the device online before each registered callback gets onAvailable;
        // toList iterates a copy, not the shadow's live collection.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val list = fragment.requireActivity().findViewById<ViewGroup>(R.id.siq_chat_list)
        Host.settle { "Back online?" in shownTexts(list) }
        assertTrue(shownTexts(list).toString(), "Back online?" in shownTexts(list))
        assertTrue(WmsStatus.isConnected())
    }

    @Test
    fun theAppStatusRetitlesANewChat() {
        val (_, id) = open() // the visitor's conversation keeps the realtime connection up
        // A second ChatActivity without a chid extra is a new chat; its own controller is
        // destroyed at the end of this test, since stop only ends controller.
        val newChat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        val screen = newChat.get()
        val title = { screen.supportActionBar?.title?.toString() }
        assertEquals(screen.getString(StringRes.onlineChatTitle), title())

        // appStatus false on the first conversation's id retitles the other, new chat screen.
        server.live.appStatus(id, false)
        Host.settle { title() == screen.getString(StringRes.offlineChatTitle) }
        assertEquals(screen.getString(StringRes.offlineChatTitle), title())
        newChat.pause().stop().destroy()
    }

    @Test
    fun aTranslatedChatShowsTheTranslationNotice() {
        val (fragment, id) = open()
        server.live.translated(id, "fr")
        Host.settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The latest dialog is cast to the appcompat AlertDialog; its message and positive button
        // texts are checked against the translatedNotice and translationOk strings.
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(fragment.getString(StringRes.translatedNotice), notice.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(fragment.getString(StringRes.translationOk), notice.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
    }
}
