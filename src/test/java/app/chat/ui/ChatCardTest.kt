package app.chat.ui

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.auth.AuthManager
import app.chat.cards.RatingWidgetHolder
import app.models.AuthenticationType
import app.preferences.ChatPreferences
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ChatServer
import start.Host

/** A bot's card in an ongoing conversation, shown on the chat screen and answered with a tap. */
@RunWith(RobolectricTestRunner::class)
class ChatCardTest {
    private val server = ChatServer("card-secret")
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ChatActivity>

    @Before
    fun start() {
        Host.start(server)
        AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-1", "card-secret")), AuthenticationType.Register)
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication())
            .putString("departments", """[{"id":"dep-1","name":"Sales","online":true}]""")
        // The visitor's conversation conv1 (chat chat1) as stored once an operator took it (status 2).
        ConversationsDbHelper.syncConversation(SalesIQChat("ack-1", "chat1", "conv1", 0L, 2))
        // The bot asks for a rating on a five-star card.
        server.messages.putMessage("conv1", "\$bot", "Bot", "How did we do?")
        server.messages.messages("conv1").last().apply {
            addProperty("type", "widget_star_rating")
            add("meta", JsonParser.parseString("""{"inputCard":{"level":5}}"""))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("chid", "chat1").putExtra("acknowledgement_key", "ack-1")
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
}
