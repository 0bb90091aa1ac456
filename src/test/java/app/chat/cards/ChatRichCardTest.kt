/*
 * Runs the full chat screen against a local ChatServer. A visitor is started, an ongoing chat
 * intent is built, and a bot message whose meta carries a display card with one link is stored as
 * a past message before the activity is set up. The test waits until the first row is a
 * CardMessageHolder with a laid-out link row, then checks the link's text and that a click starts
 * a view intent for it. The After method tears down the controller and stops the server, so every
 * test must assign controller.
 */
package app.chat.cards

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ChatServer
import start.Host
import start.ongoingChat
import start.startVisitor

/** A bot's rich card arriving in an ongoing conversation, shown on the chat screen; its link opens. */
@RunWith(RobolectricTestRunner::class)
class ChatRichCardTest {
    private val server = ChatServer("rich-secret")
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ChatActivity>

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun richCardFromTheServerOpensItsLink() {
        Host.startVisitor(server, "rich-secret")
        val intent = Host.ongoingChat()
        // The dollar sign is escaped so that Kotlin keeps the literal sender id instead of reading
        // a string template.
        server.messages.putPastMessage("conv1", "\$bot", "Bot", "Where to next?")
        // The meta is added to the last stored message, so this must run after putPastMessage and
        // before the activity loads the conversation.
        server.messages.messages("conv1").last().add("meta", JsonParser.parseString(
            """{"displayCard":{"links":[{"text":"Track your order","url":"https://example.com/track"}]}}"""))
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        // The condition needs both the card row and its nested link row, because the messages load
        // after setup.
        Host.settle { (list.findViewHolderForAdapterPosition(0) as? CardMessageHolder)?.linksView?.findViewHolderForAdapterPosition(0) != null }
        val card = list.findViewHolderForAdapterPosition(0) as CardMessageHolder
        val link = card.linksView.findViewHolderForAdapterPosition(0) as CardMessageHolder.LinkAdapter.LinkViewHolder
        assertEquals("Track your order", link.text.text.toString())
        link.container.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/track", opened.dataString)
    }
}
