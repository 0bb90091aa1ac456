package app.chat.cards

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.adapter.MessageTextBinder
import app.chat.listeners.CardActionListener
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * What the card tests share: the started component's chat screen with a list over it, where [show] binds
 * a message with the chat list's adapter; the answers the cards give reach [answers].
 */
abstract class ListHost {
    private lateinit var screen: ActivityController<ChatActivity>
    protected lateinit var activity: ChatActivity
    protected lateinit var list: RecyclerView
    protected val answers = mutableListOf<List<Any?>>()
    protected val chat = SalesIQChat("conv1", "chat1", "visitor1", 0L, 2)

    @Before
    fun open() {
        start.Host.start()
        screen = Robolectric.buildActivity(ChatActivity::class.java).setup()
        activity = screen.get()
        list = RecyclerView(activity)
        list.itemAnimator = null
        activity.findViewById<ViewGroup>(R.id.livechat_chat_container).addView(list, ViewGroup.LayoutParams(-1, -1))
    }

    /** The screen is closed as the host would, so the started component's activity count stays right. */
    @After
    fun close() {
        screen.pause().stop().destroy()
    }

    /** Shows [message] as the newest of the list (in [chat]) and returns its row's holder. */
    protected fun show(message: Message, chat: SalesIQChat = this.chat): RecyclerView.ViewHolder {
        val adapter = MessageTextBinder(listOf(message), chat, true, object : CardActionListener {
            override fun onImageClick(message: Message) { answers.add(listOf("image", message.id)) }
            override fun onActionClick() { answers.add(listOf("end")) }
            override fun onElementClick(message: Message, position: Int) { answers.add(listOf("element", message.id, position)) }
        }) {}
        adapter.setListener { text, type, value, id -> answers.add(listOf(text, type, value, id)) }
        list.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true)
        list.adapter = adapter
        return relayout()
    }

    /** Lays the list out on a phone-sized screen; gives the newest row's holder. */
    protected fun relayout(): RecyclerView.ViewHolder {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(0)!!
    }
}
