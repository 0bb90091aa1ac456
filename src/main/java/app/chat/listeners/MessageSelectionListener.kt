package app.chat.listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** A message picked in the list: long pressed for its actions, or its reply tapped. */
interface MessageSelectionListener {
    fun onMessageLongPress(message: Message)

    fun onReplyClick(message: Message)
}
