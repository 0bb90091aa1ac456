package app.conversation.delegates

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conversation.messages.ChatItem
import app.delegates.AdapterDelegate
import com.zoho.livechat.android.R

/**
 * Draws a line of text for the rows no other delegate draws: who is typing, and messages this
 * screen cannot show.
 */
class UnsupportedMessageDelegate : AdapterDelegate<ChatItem>() {

    override fun isForViewType(item: ChatItem) = item is ChatItem.QuickReplyItem || item is ChatItem.MessageContainer

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.kit_divider_item, parent, false)) {}

    override fun onBindViewHolder(item: ChatItem, holder: RecyclerView.ViewHolder) {
        val context = holder.itemView.context
        (holder.itemView as TextView).text = when (item) {
            is ChatItem.QuickReplyItem -> context.getString(R.string.kit_typing, item.name)
            else -> context.getString(R.string.kit_unsupported_message)
        }
    }
}
