package app.chat.listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The taps on a chat card that the chat screen handles: the card's image, and the end-chat button.
 */
interface CardActionListener {
    fun onImageClick(message: Message)

    fun onActionClick()

    /** A carousel page's image: the tapped page's image is shown. */
    fun onElementClick(message: Message, position: Int)
}
