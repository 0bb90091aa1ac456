package messages

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import app.util.isValidName

/** Messages the chat screen makes and counts on the visitor's side. */
object MessageUtils {
    /** The messages of chat [chatId] the visitor has not read yet, as the conversations table keeps them. */
    @JvmStatic
    fun getUnreadCount(chatId: String?): Int = LiveChatUtil.getChat(chatId)?.unreadCount ?: 0

    /**
     * A message the visitor sends in [chat]: [content] stamped with [messageTime] (also its id),
     * from [sender] shown as [displayName]; null without a chat.
     */
    @JvmStatic
    fun createMessage(
        chat: SalesIQChat?,
        content: String?,
        messageTime: Long,
        sender: String?,
        displayName: String?,
        meta: Message.Meta? = null,
        messageType: Message.MessageType = Message.MessageType.Text,
        status: Message.MessageStatus = Message.MessageStatus.Sending
    ): Message? = chat?.let {
        Message(
            it.convID,
            it.visitorid,
            it.chid,
            messageType,
            status,
            messageTime.toString(),
            java.util.UUID.randomUUID().toString(),
            null,
            content,
            null,
            messageTime,
            messageTime,
            sender,
            displayName,
            Message.MessageSender(displayName, displayName.isValidName()),
            acknowledgementKey = it.convID,
            rChatId = it.rchatid,
            meta = meta
        )
    }
}
