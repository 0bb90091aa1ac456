package app.conversation

import zendesk.conversationkit.android.model.Message

/**
 * Fills in the message that a message quotes, so the list can show the quote beside it.
 */
internal object MessageItemMapper {
    fun withQuotedMessage(message: Message, findMessage: (String) -> Message?): Message {
        val quotedId = message.quotedMessageId ?: return message
        return message.copy(quotedMessage = findMessage(quotedId))
    }
}
