package app.chat.ui

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.chat.cards.DisplayCardHolder
import app.chat.cards.FeedbackCardHolder
import app.chat.cards.RatingWidgetHolder
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import start.ongoingChat
import start.send
import start.shownTexts
import start.startVisitor

/** A bot's card in an ongoing conversation, shown on the chat screen and answered (or its page's image opened) with a tap. */
@RunWith(RobolectricTestRunner::class)
class ChatCardTest {
    private val server = ChatServer("card-secret")
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ChatActivity>

    @Before
    fun start() {
        // The channel keeps a feedback card for 0 minutes after its chat ends.
        server.settings.put("feedback_validity_duration", "0")
        Host.startVisitor(server, "card-secret")
        val intent = Host.ongoingChat()
        // The bot asks for a rating on a five-star card.
        server.messages.putPastMessage("conv1", "\$bot", "Bot", "How did we do?")
        server.messages.messages("conv1").last().apply {
            addProperty("type", "widget_star_rating")
            add("meta", JsonParser.parseString("""{"inputCard":{"level":5}}"""))
        }
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun tappedStarReachesTheServerAsTheAnswer() {
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        Host.settle { list.findViewHolderForAdapterPosition(0) is RatingWidgetHolder }
        val card = list.findViewHolderForAdapterPosition(0) as RatingWidgetHolder
        card.optionLayouts[3].performClick()
        Host.settle { server.messages.messages("conv1").last().has("responded_message") }
        // The tapped fourth star goes out as the visitor's message, answering the card.
        val answer = server.messages.messages("conv1").last()
        assertEquals("4", answer.getAsJsonObject("message").get("text").asString)
        assertEquals("4", answer.getAsJsonObject("responded_message").get("value").asString)
    }

    @Test
    fun tappedPageOfADisplayCardOpensThatPagesImage() {
        server.messages.putPastMessage("conv1", "\$bot", "Bot", "Our shoes")
        server.messages.messages("conv1").last().add("meta", JsonParser.parseString(
            """{"displayCard":{"elements":[{"id":"e1","image":"http://localhost/1.png"},{"id":"e2","image":"http://localhost/2.png"}]}}"""))
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        Host.settle { list.findViewHolderForAdapterPosition(0) is DisplayCardHolder }
        val pages = (list.findViewHolderForAdapterPosition(0) as DisplayCardHolder).elementsRecycler
        // The visitor pages on to the second page and taps its image.
        pages.scrollToPosition(1)
        Host.settle { screen.shownTexts(); pages.findViewHolderForAdapterPosition(1) != null }
        (pages.findViewHolderForAdapterPosition(1) as DisplayCardHolder.CardElementAdapter.CardElementViewHolder).imageView.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ViewBotCardImageActivity::class.java.name, opened.component!!.className)
        assertEquals("http://localhost/2.png", opened.getStringExtra("IMAGEURI"))
        assertEquals("e2", opened.getStringExtra("id"))
    }

    @Test
    fun ratedFeedbackCardOfAnEndedChatIsCleanedUp() {
        // The operator closes the visitor's chat while its screen is open.
        val first = Robolectric.buildActivity(ChatActivity::class.java).also { controller = it }.setup().get()
        first.send("Hello there") { server.conversations().conversations().keys.any { it == first.chatFragment.chat?.visitorid } }
        val (id, conversation) = server.conversations().conversations().entries.single()
        server.live.closeChat(id)
        Host.settle { first.chatFragment.chat?.status == 4 }
        controller.pause().stop().destroy()
        // Back on the ended chat, its feedback card's time is over, yet it still takes a rating.
        server.messages.putPastMessage(id, "\$bot", "Bot", "")
        server.messages.messages(id).last().addProperty("type", "feedback")
        val chatId = conversation.get("chat_id").asString
        controller = Robolectric.buildActivity(ChatActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chid", chatId))
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        val card = { screen.shownTexts(); (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<FeedbackCardHolder>().firstOrNull() }
        Host.settle { card() != null }
        card()!!.feedbackText.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // The server takes the rating; the rated card, its time over, is removed from the chat.
        Host.settle { server.feedback().ratingOf(chatId) != null && card() == null }
        assertEquals(2, server.feedback().ratingOf(chatId)!!.get("rating").asInt)
        assertNull(card())
    }
}
