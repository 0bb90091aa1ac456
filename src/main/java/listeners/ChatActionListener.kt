package listeners

import android.view.View
import android.widget.ImageView
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * What the visitor does on the messages of the chat list: tapping a row, an option or an image,
 * cancelling an upload (opening a file is [CardActionListener.openFile]). A card's image tap ([CardActionListener.onImageClick]) is
 * the same action as [openBotCardImage].
 */
interface ChatActionListener : CardActionListener {
    fun onMessageItemClick(message: Message, position: Int)

    fun onCancelMessageTransfer(chatId: String, messageId: String)

    fun onFileUploadRequested(message: Message)

    /** A suggestion picked in [suggestionsLayout]; true when it was sent. */
    fun onOptionSelected(
        suggestionsLayout: View,
        message: String,
        msgType: Message.MessageType?,
        repliedMsgID: String?,
        repliedMsgText: String?,
    ): Boolean

    fun openBotCardImage(item: Message)

    fun openImageViewer(imageView: ImageView, message: Message)

    override fun onImageClick(message: Message) = openBotCardImage(message)
}
