package app.chat.cards

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.MessageTextBinder
import app.chat.listeners.CardActionListener
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat list binds each card message with its holder; the answers reach the screen's listener. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {
    private lateinit var activity: ChatActivity
    private lateinit var list: RecyclerView
    private val answers = mutableListOf<List<Any?>>()
    private val chat = SalesIQChat("conv1", "chat1", "visitor1", 0L, 2)

    @Before
    fun open() {
        activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        list = RecyclerView(activity)
        (activity.findViewById<ViewGroup>(R.id.livechat_chat_container)).addView(list, ViewGroup.LayoutParams(-1, -1))
    }

    /** Shows [message] as the newest of the list and returns its row's holder. */
    private fun show(message: Message): BaseMessageHolder {
        val adapter = MessageTextBinder(listOf(message), chat, true, object : CardActionListener {
            override fun onImageClick(message: Message) {}
            override fun onActionClick() { answers.add(listOf("end")) }
        }) {}
        adapter.setListener { text, type, value, id -> answers.add(listOf(text, type, value, id)) }
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        list.adapter = adapter
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(0) as BaseMessageHolder
    }

    private fun card(type: Message.MessageType, inputCard: Message.Meta.InputCard) =
        Message(id = "m1", messageType = type, content = "Your answer?", meta = Message.Meta(inputCard = inputCard))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun emailIsSentOnceValid() {
        val holder = show(card(Message.MessageType.WidgetInputEmail, Message.Meta.InputCard(placeholder = "Email"))) as EmailInputViewHolder
        assertEquals(View.VISIBLE, holder.inputContainer.visibility)
        holder.inputField.setText("not an address")
        holder.submitButton.performClick()
        assertEquals(View.VISIBLE, holder.errorText.visibility)
        assertEquals(activity.getString(R.string.siq_invalid_email), holder.errorText.text.toString())
        assertTrue(answers.isEmpty())
        holder.inputField.setText("ann@example.com")
        holder.submitButton.performClick()
        assertEquals(listOf("ann@example.com", Message.MessageType.WidgetInputEmail, "ann@example.com", null), answers.single())
    }
}
