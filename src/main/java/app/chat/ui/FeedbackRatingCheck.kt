package app.chat.ui

import app.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * Run as FeedbackRatingCheck(message, fragment) when the visitor acts on a message: once a
 * feedback card carries the visitor's rating, the chat's rated feedback cards whose time is over
 * are removed (the repository keeps them while feedback is still shown after a skip).
 */
internal object FeedbackRatingCheck {
    suspend operator fun invoke(message: Message, fragment: ChatFragment) {
        if (message.messageType != Message.MessageType.Feedback || message.attachment?.rating == null) return
        val application = fragment.activity?.application ?: return
        MessagesRepository.getInstance(application).deleteFeedbackMessages(message.chatId, true)
    }
}
