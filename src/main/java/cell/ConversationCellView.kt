package cell

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zoho.livechat.android.R

/**
 * A row of the conversations list: the other party's name, the last message, its time and the
 * unread count.
 */
class ConversationCellView(context: Context) : FrameLayout(context) {
    private val name: TextView
    private val lastMessage: TextView
    private val time: TextView
    private val unread: TextView

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.kit_conversation_cell, this, true)
        name = findViewById(R.id.kit_cell_name)
        lastMessage = findViewById(R.id.kit_cell_last_message)
        time = findViewById(R.id.kit_cell_time)
        unread = findViewById(R.id.kit_cell_unread)
    }

    fun render(state: ConversationCellState) {
        name.text = state.participantName
        lastMessage.text = state.lastMessage
        time.text = state.dateTimestamp
        unread.text = state.unreadMessagesCount.toString()
        unread.visibility = if (state.unreadMessagesCount > 0) View.VISIBLE else View.GONE
        state.textColor?.let { lastMessage.setTextColor(it) }
        setOnClickListener { state.onClick() }
    }
}
