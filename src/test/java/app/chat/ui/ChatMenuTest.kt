package app.chat.ui

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.auth.AuthManager
import app.models.AuthenticationType
import app.preferences.ChatPreferences
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.ChatServer
import start.Host
import start.send

/** The chat screen's options menu (#12) on a conversation the visitor opened from the screen. */
@RunWith(RobolectricTestRunner::class)
class ChatMenuTest {
    private val server = ChatServer("menu-secret")

    @Before
    fun start() {
        Host.start(server)
        AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-1", "menu-secret")), AuthenticationType.Register)
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication())
            .putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
        // The device is online (ending a chat needs the network).
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    }

    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /** The options menu as the screen builds it now: item ids to titles. */
    private fun ChatActivity.menu() = RoboMenu(this).also { onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, it) }

    private fun ChatActivity.select(itemId: Int) {
        onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId))
        Host.settle()
    }

    /** Presses the latest dialog's positive button, then waits until [done] holds (or a moment). */
    private fun confirm(done: (() -> Boolean)? = null) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.settle(done)
    }

    /** End chat closes the conversation; the ended chat's menu then mails its transcript. */
    @Test
    fun endChatThenEmailTheTranscript() {
        val screen = controller.setup().get()
        Host.settle { screen.canSend() }
        screen.findViewById<EditText>(R.id.siq_chat_message_input).setText("Hello there")
        screen.findViewById<View>(R.id.siq_chat_input_actions).performClick()
        Host.settle { screen.menu().findItem(2) != null }
        assertEquals("End chat", screen.menu().findItem(2).title.toString())
        screen.select(2)
        val fragment = screen.supportFragmentManager.fragments.single() as ChatFragment
        confirm { fragment.chat?.status == 4 }
        val chat = fragment.chat!!
        assertEquals(4, chat.status)
        assertEquals(4, LiveChatUtil.getChatFromConvID(chat.convID)!!.status)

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

    /** The transcript dialog with an empty address sends nothing: the screen asks for a valid address. */
    @Test
    fun emptyAddressSendsNoTranscript() {
        val screen = controller.setup().get()
        Host.settle { screen.canSend() }
        screen.send("Hello there") { screen.menu().findItem(2) != null }
        screen.select(2)
        confirm { screen.menu().findItem(1) != null } // the chat ended: the transcript is offered
        screen.select(1)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        val address = ask.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as ViewGroup
        (address.getChildAt(0) as EditText).setText("")
        confirm()
        assertEquals(screen.getString(R.string.siq_invalid_email), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(ask, ShadowDialog.getLatestDialog()) // no "send to …?" question follows
        assertEquals(emptyList<Any>(), server.transcripts.mails())
    }
}
