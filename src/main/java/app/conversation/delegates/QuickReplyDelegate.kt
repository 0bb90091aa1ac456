package app.conversation.delegates

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.conversation.messages.ChatItem
import app.delegates.AdapterDelegate
import zendesk.conversationkit.android.model.MessageAction

/**
 * Draws the quick replies offered under a message as a row of buttons.
 */
class QuickReplyDelegate : AdapterDelegate<ChatItem>() {
    private var accentColor: Int? = null
    private var onQuickReplyClicked: (MessageAction) -> Unit = {}

    fun setAccentColor(accentColor: Int?) { this.accentColor = accentColor }
    fun setOnQuickReplyClicked(clickListener: (MessageAction) -> Unit) { onQuickReplyClicked = clickListener }

    override fun isForViewType(item: ChatItem) = item is ChatItem.MessageActionsItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LinearLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {}

    override fun onBindViewHolder(item: ChatItem, holder: RecyclerView.ViewHolder) {
        val row = holder.itemView as LinearLayout
        row.removeAllViews()
        (item as ChatItem.MessageActionsItem).actions.forEach { reply ->
            row.addView(Button(row.context).apply {
                text = reply.text
                accentColor?.let { backgroundTintList = ColorStateList.valueOf(it) }
                setOnClickListener { onQuickReplyClicked(reply) }
            })
        }
    }
}
