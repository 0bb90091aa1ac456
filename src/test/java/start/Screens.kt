package start

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import app.auth.AuthManager
import app.chat.ui.ChatFragment
import app.models.AuthenticationType
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.ChatServer

/*
 * What the chat screen tests share: the state a visitor's chat starts from, and the screen's own
 * controls (the input, the send container, the options menu, dialogs) used as a visitor uses them.
 */

/**
 * The component started against [server] (signed with [secret]), visitor-1 signed in with a JWT,
 * and the channel's settings on the server, which the sign-in fetches: [departments] (by default one, Sales, online).
 */
fun Host.startVisitor(server: ChatServer, secret: String, departments: String = """[{"id":"dep-1","name":"Sales","online":true}]""") {
    server.settings.put("departments", JsonParser.parseString(departments))
    start(server)
    AuthManager.authenticateBlocking(SalesIQJWTAuth(jwt("visitor-1", secret)), AuthenticationType.Register)
}

/**
 * The visitor's conversation conv1 (chat chat1) as stored once an operator took it (status 2, [chat] as
 * the test gives it more); gives the intent that opens the chat screen on it.
 */
fun Host.ongoingChat(chat: SalesIQChat.() -> Unit = {}): Intent {
    ConversationsDbHelper.syncConversation(SalesIQChat("ack-1", "chat1", "conv1", 0L, 2).apply(chat))
    return Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
        .putExtra("chid", "chat1").putExtra("acknowledgement_key", "ack-1")
}

/** The device has the internet (ending a chat, for one, needs the network). */
fun Host.goOnline() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
}

/** The screen takes a tap on its send container (it listens once it has loaded). */
fun Activity.canSend() = findViewById<View>(R.id.siq_chat_input_actions).hasOnClickListeners()

/** The chat screen's fragment. */
val AppCompatActivity.chatFragment get() = supportFragmentManager.fragments.single() as ChatFragment

/** Types [text], taps send once the screen takes it, then waits until [done] holds (or a moment). */
fun Activity.send(text: String, done: (() -> Boolean)? = null) {
    findViewById<EditText>(R.id.siq_chat_message_input).setText(text)
    Host.settle { canSend() }
    findViewById<View>(R.id.siq_chat_input_actions).performClick()
    Host.settle(done)
}

/** The texts the chat list shows, laid out on a phone-sized screen, newest first. */
fun Activity.shownTexts(): List<String> = shownTexts(findViewById(R.id.siq_chat_list))

/** The texts [view] shows, laid out on a phone-sized screen. */
fun shownTexts(view: ViewGroup): List<String> {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
    fun texts(child: View): List<String> = when (child) {
        is TextView -> listOf(child.text.toString())
        is ViewGroup -> (0 until child.childCount).flatMap { texts(child.getChildAt(it)) }
        else -> emptyList()
    }
    return texts(view)
}

/** The options menu as the screen builds it now. */
fun Activity.menu() = RoboMenu(this).also { onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, it) }

/** Picks the options menu's item [itemId]. */
fun Activity.select(itemId: Int) {
    onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(itemId))
    Host.settle()
}

/** Presses the latest dialog's positive button, then waits until [done] holds (or a moment). */
fun confirm(done: (() -> Boolean)? = null) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    Host.settle(done)
}

/** Picks the department at [position] in the latest dialog's list, then waits until [done] holds (or a moment). */
fun pickDepartment(position: Int, done: (() -> Boolean)? = null) {
    val views = generateSequence(listOf(ShadowDialog.getLatestDialog().window!!.decorView)) { level ->
        level.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null }
    }
    views.flatten().filterIsInstance<ListView>().single().performItemClick(null, position, position.toLong())
    Host.settle(done)
}
