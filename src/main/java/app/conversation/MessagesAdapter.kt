/*
 * Adapts the conversation's ChatItem list to a RecyclerView, handing each item type to one of five
 * delegates through DelegatesManager and using DiffCallback to compute list changes. Styling
 * values and listeners set on the adapter are forwarded to the delegates that draw the rows. Each
 * update method also stores its value in a matching property, which starts from what the delegate
 * reports at construction. The listener setters keep no copy and only pass through.
 */
package app.conversation

import androidx.recyclerview.widget.DiffUtil
import app.conversation.data.MessageDataSource
import app.conversation.delegates.MessageContainerDelegate
import app.conversation.delegates.MessageLoadMoreDelegate
import app.conversation.delegates.MessagesDividerDelegate
import app.conversation.delegates.QuickReplyDelegate
import app.conversation.delegates.UnsupportedMessageDelegate
import app.conversation.messages.ChatItem
import app.delegates.DelegatesManager
import app.delegates.DelegatingAdapter
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction

/**
 * Four delegates can be injected for styling and listeners; the unsupported-message delegate is
 * created inline and receives none of these settings.
 */
class MessagesAdapter(
    private val messageContainerDelegate: MessageContainerDelegate = MessageContainerDelegate(),
    private val messagesDividerDelegate: MessagesDividerDelegate = MessagesDividerDelegate(),
    private val messageLoadMoreDelegate: MessageLoadMoreDelegate = MessageLoadMoreDelegate(),
    private val quickReplyDelegate: QuickReplyDelegate = QuickReplyDelegate(),
) : DelegatingAdapter<ChatItem>(
    DiffCallback,
    DelegatesManager(
        messageContainerDelegate,
        messagesDividerDelegate,
        UnsupportedMessageDelegate(),
        messageLoadMoreDelegate,
        quickReplyDelegate,
    ),
) {

    /**
     * These properties start from the delegates' own values and have private setters, so only the
     * update methods below change them, keeping each in step with its delegate.
     */
    var accentColor: Int? = messageContainerDelegate.getAccentColor()
        private set

    var containerStyle: Int? = messageContainerDelegate.getContainerStyle()
        private set

    var containerPadding: Int? = messageContainerDelegate.getContainerPadding()
        private set

    var containerMargin: Int? = messageContainerDelegate.getContainerMargin()
        private set

    var dividerColor: Int? = messagesDividerDelegate.getDividerColor()
        private set

    var containerBackgroundColor: Int? = messageContainerDelegate.getContainerBackgroundColor()
        private set

    var containerTextColor: Int? = messageContainerDelegate.getContainerTextColor()
        private set

    /**
     * The accent color goes to both the message container and quick-reply delegates.
     */
    fun updateAccentColor(accentColor: Int?) {
        this.accentColor = accentColor
        messageContainerDelegate.setAccentColor(accentColor)
        quickReplyDelegate.setAccentColor(accentColor)
    }

    fun updateDividerColor(dividerColor: Int?) {
        this.dividerColor = dividerColor
        messagesDividerDelegate.setDividerColor(dividerColor)
    }

    fun updateContainerPadding(containerPadding: Int?) {
        this.containerPadding = containerPadding
        messageContainerDelegate.setContainerPadding(containerPadding)
    }

    fun updateContainerMargin(containerMargin: Int?) {
        this.containerMargin = containerMargin
        messageContainerDelegate.setContainerMargin(containerMargin)
    }

    fun setMessageDataSource(messageDataSource: MessageDataSource) {
        messageContainerDelegate.setMessageDataSource(messageDataSource)
    }

    fun setOnLoadMoreClicked(clickListener: (() -> Unit)?) {
        messageLoadMoreDelegate.setOnLoadMoreClicked(clickListener)
    }

    fun setOnImageClicked(clickListener: (String) -> Unit) {
        messageContainerDelegate.setOnImageClicked(clickListener)
    }

    fun setOnFormActionClicked(clickListener: (String, Map<String, String>) -> Unit) {
        messageContainerDelegate.setOnFormActionClicked(clickListener)
    }

    fun setOnFormFieldUpdated(updateListener: (String, String) -> Unit) {
        messageContainerDelegate.setOnFormFieldUpdated(updateListener)
    }

    fun updateContainerBackgroundColor(containerBackgroundColor: Int?) {
        this.containerBackgroundColor = containerBackgroundColor
        messageContainerDelegate.setContainerBackgroundColor(containerBackgroundColor)
    }

    fun updateContainerTextColor(containerTextColor: Int?) {
        this.containerTextColor = containerTextColor
        messageContainerDelegate.setContainerTextColor(containerTextColor)
    }

    fun updateContainerStyle(containerStyle: Int?) {
        this.containerStyle = containerStyle
        messageContainerDelegate.setContainerStyle(containerStyle)
    }

    fun updateMapOfDisplayedForms(map: Map<String, FormDisplayInfo>) {
        messageContainerDelegate.setMapOfDisplayedForms(map)
    }

    fun setOnMessageClicked(longClickListener: (Message) -> Unit) {
        messageContainerDelegate.setOnMessageClicked(longClickListener)
    }

    fun setOnMessageLongClicked(longClickListener: (Message) -> Unit) {
        messageContainerDelegate.setOnMessageLongClicked(longClickListener)
    }

    fun setOnQuickReplyClicked(clickListener: (MessageAction) -> Unit) {
        quickReplyDelegate.setOnQuickReplyClicked(clickListener)
    }

    /**
     * The companion object is itself the diff callback passed to the superclass.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<ChatItem>() {

        /**
         * Two items match only when they are the same ChatItem subtype with equal keys; mixed
         * subtypes are never the same item, so a change of type is treated as a removal plus an
         * insertion.
         */
        override fun areItemsTheSame(oldItem: ChatItem, newItem: ChatItem): Boolean {
            return when {
                oldItem is ChatItem.LoadMoreItem &&
                    newItem is ChatItem.LoadMoreItem ->
                    oldItem.id == newItem.id
                oldItem is ChatItem.DividerItem &&
                    newItem is ChatItem.DividerItem ->
                    oldItem.timestamp == newItem.timestamp
                // Containers are keyed by message.id, not the item id, so a form response whose
                // item id changes from the message id to its text keeps its identity and is
                // rebound instead of replaced.
                oldItem is ChatItem.MessageContainer &&
                    newItem is ChatItem.MessageContainer ->
                    oldItem.message.id == newItem.message.id
                // Action rows are keyed by their whole action list, so changing any reply makes it
                // a new item.
                oldItem is ChatItem.MessageActionsItem &&
                    newItem is ChatItem.MessageActionsItem ->
                    oldItem.actions == newItem.actions
                oldItem is ChatItem.QuickReplyItem &&
                    newItem is ChatItem.QuickReplyItem ->
                    oldItem.name == newItem.name
                else -> false
            }
        }

        /**
         * Contents compare with ChatItem equality, so any difference it detects triggers a rebind
         * of a matched item.
         */
        override fun areContentsTheSame(oldItem: ChatItem, newItem: ChatItem): Boolean {
            return oldItem == newItem
        }
    }
}
