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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat list shows a link (video) preview: its text, the page's title and its site; a tap opens the link. */
@RunWith(RobolectricTestRunner::class)
class Cards5Test {
    private val screen by lazy { start.Host.start(); Robolectric.buildActivity(ChatActivity::class.java).setup() }

    @After
    fun close() {
        screen.pause().stop().destroy()
    }

    @Test
    fun linkPreviewShowsTitleAndSiteAndOpensTheLink() {
        val activity = screen.get()
        val list = RecyclerView(activity)
        activity.findViewById<ViewGroup>(R.id.livechat_chat_container).addView(list, ViewGroup.LayoutParams(-1, -1))
        val card = DisplayCard(type = Message.MessageType.Video, url = "https://video.example.com/watch?v=7",
            linkInfo = DisplayCard.LinkInfo(title = "Unboxing the new phone", providerName = "ExampleTube", providerUrl = "https://video.example.com"))
        val message = Message(id = "v1", messageType = Message.MessageType.Text, content = "Have a look", meta = Message.Meta(displayCard = card))
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = MessageTextBinder(listOf(message), SalesIQChat("conv1", "chat1", "visitor1", 0L, 2), true, object : CardActionListener {
            override fun onImageClick(message: Message) {}
            override fun onActionClick() {}
        }) {}
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val holder = list.findViewHolderForAdapterPosition(0) as CardMessageViewHolder
        assertEquals("Have a look", holder.messageTextView.text.toString())
        assertEquals("Unboxing the new phone", holder.titleView.text.toString())
        assertEquals(View.VISIBLE, holder.titleContainer.visibility)
        assertEquals("ExampleTube", holder.providerNameView.text.toString())
        assertEquals(View.VISIBLE, holder.providerContainer.visibility)
        assertEquals(View.GONE, holder.actionsContainer.visibility)

        holder.imageView.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://video.example.com/watch?v=7", opened.dataString)
    }
}
