package app.conversation.delegates

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conversation.messages.ChatItem
import app.delegates.AdapterDelegate
import com.zoho.livechat.android.R

/**
 * Draws time, date and "new messages" dividers.
 */
class MessagesDividerDelegate : AdapterDelegate<ChatItem>() {
    private var dividerColor: Int? = null

    fun getDividerColor() = dividerColor
    fun setDividerColor(dividerColor: Int?) { this.dividerColor = dividerColor }

    override fun isForViewType(item: ChatItem) = item is ChatItem.DividerItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.kit_divider_item, parent, false)) {}

    override fun onBindViewHolder(item: ChatItem, holder: RecyclerView.ViewHolder) {
        val view = holder.itemView as TextView
        view.text = (item as ChatItem.DividerItem).timestamp
        dividerColor?.let { view.setTextColor(it) }
    }
}
