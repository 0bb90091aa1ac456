package app.chat.cards

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.MessageTextBinder
import app.chat.listeners.CardActionListener
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat list shows a rich card: its text, its links and its actions. */
@RunWith(RobolectricTestRunner::class)
class Cards4Test {
    private val screen by lazy { start.Host.start(); Robolectric.buildActivity(ChatActivity::class.java).setup() }

    @After
    fun close() {
        screen.pause().stop().destroy()
    }

    @Test
    fun richCardShowsItsLinksAndOpensOne() {
        val activity = screen.get()
        val list = RecyclerView(activity)
        activity.findViewById<ViewGroup>(R.id.livechat_chat_container).addView(list, ViewGroup.LayoutParams(-1, -1))
        val card = DisplayCard(links = listOf(DisplayCard.Link("Order status", "https://example.com/orders"), DisplayCard.Link(" ", "https://example.com/help")),
            actions = mutableListOf(DisplayCard.Action(type = "url", label = "Shop", link = "https://example.com/shop"),
                DisplayCard.Action(type = "client_action", label = "Add", clientActionName = "notRegistered")))
        val message = Message(id = "l1", messageType = Message.MessageType.Text, content = "Useful links", meta = Message.Meta(displayCard = card))
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = MessageTextBinder(listOf(message), SalesIQChat("conv1", "chat1", "visitor1", 0L, 2), true, object : CardActionListener {
            override fun onImageClick(message: Message) {}
            override fun onActionClick() {}
        }) {}
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val holder = list.findViewHolderForAdapterPosition(0) as CardMessageHolder
        assertEquals("Useful links", holder.messageTextView.text.toString())
        val link = { i: Int -> holder.linksView.findViewHolderForAdapterPosition(i) as CardMessageHolder.LinkAdapter.LinkViewHolder }
        assertEquals("Order status", link(0).text.text.toString())
        assertEquals("https://example.com/help", link(1).text.text.toString())
        assertEquals(View.GONE, link(1).divider.visibility)
        // the action the host app has not registered is left out
        assertEquals(1, holder.actionsView.adapter!!.itemCount)

        link(0).container.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/orders", opened.dataString)
    }
}
