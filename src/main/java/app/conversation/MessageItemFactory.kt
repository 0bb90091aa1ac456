/*
 * Turns one conversation Message into the ChatItem rows that display it, choosing a builder by
 * content type. Text gets a bubble plus an optional quick-reply row, carousels get one full-width
 * bubble, and every other type gets one normal-width bubble. The builders share rules for showing
 * the author name and avatar by group position and direction, and each asks createMetadata for a
 * status or time label and a tail type. That metadata is attached only when status display is
 * requested or the message failed. The just-now label depends on the injectable clock, so a fixed
 * clock makes it repeatable.
 */
package app.conversation

import app.conversation.messages.ChatItem
import app.conversation.messages.GroupPosition
import app.conversation.messages.MessageDirection
import app.conversation.messages.MessageMetadata
import app.conversation.messages.MessageShape
import app.conversation.messages.MessageWidth
import app.conversation.messages.TailType
import dateutils.toEpochMillis
import java.time.LocalDateTime
import model.MessageContentType
import model.MessageStatus
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent

/**
 * Labels and timestamp text come from labelProvider and timestampFormatter; the clock defaults to
 * the system's local time and is read once per createMetadata call.
 */
internal class MessageItemFactory(
    private val labelProvider: LabelProvider,
    private val timestampFormatter: TimestampFormatter,
    private val currentTimeProvider: () -> LocalDateTime = { LocalDateTime.now() },
) {

    internal fun createItems(
        message: Message,
        messageDirection: MessageDirection,
        position: GroupPosition,
        shape: MessageShape,
        shouldShowMessageStatus: Boolean,
        shouldHideMessageTail: Boolean,
    ): List<ChatItem> {
        // The when has no else branch, so it must name every MessageContentType; a new enum entry
        // stops compilation here until it is routed to a builder.
        return when (message.content.type) {
            MessageContentType.IMAGE,
            MessageContentType.FORM,
            MessageContentType.FORM_RESPONSE,
            MessageContentType.UNSUPPORTED,
            MessageContentType.LIST,
            MessageContentType.LOCATION,
            MessageContentType.FILE,
            MessageContentType.FILE_UPLOAD -> createDefaultItems(
                message = message,
                messageDirection = messageDirection,
                position = position,
                shape = shape,
                shouldShowMessageStatus = shouldShowMessageStatus,
                shouldHideMessageTail = shouldHideMessageTail,
            )
            MessageContentType.CAROUSEL -> createCarouselItems(
                message = message,
                messageDirection = messageDirection,
                position = position,
                shape = shape,
                shouldShowMessageStatus = shouldShowMessageStatus,
                shouldHideMessageTail = shouldHideMessageTail,
            )
            MessageContentType.TEXT -> createTextItems(
                message = message,
                messageDirection = messageDirection,
                position = position,
                shape = shape,
                shouldShowMessageStatus = shouldShowMessageStatus,
                shouldHideMessageTail = shouldHideMessageTail,
            )
        }
    }

    fun createTextItems(
        message: Message,
        messageDirection: MessageDirection,
        position: GroupPosition,
        shape: MessageShape,
        shouldShowMessageStatus: Boolean,
        shouldHideMessageTail: Boolean,
    ): List<ChatItem> {
        val actionItems = mutableListOf<ChatItem>()

        val displayName = message.author.displayName
        val avatarUrl = message.author.avatarUrl

        // The name is shown only on inbound messages that stand alone or open a group, so a run of
        // inbound messages shows it once at the top; outbound messages never carry a name.
        val authorName = if (
            (
                position == GroupPosition.STANDALONE ||
                    position == GroupPosition.GROUP_TOP
                ) &&
            messageDirection == MessageDirection.INBOUND
        ) {
            displayName
        } else {
            null
        }

        // The avatar uses the opposite end of the group, appearing beside the last inbound message
        // of a run or beside a standalone one.
        val authorAvatarUrl = if (
            (
                position == GroupPosition.STANDALONE ||
                    position == GroupPosition.GROUP_BOTTOM
                ) &&
            messageDirection == MessageDirection.INBOUND
        ) {
            avatarUrl
        } else {
            null
        }

        val messageStatus = message.status

        // Metadata is always built, then dropped below unless it is to be shown.
        val messageMetadata = createMetadata(
            message = message,
            messageDirection = messageDirection,
            shouldHideMessageTail = shouldHideMessageTail,
        )

        actionItems += ChatItem.MessageContainer(
            id = message.id,
            authorName = authorName,
            authorAvatarUrl = authorAvatarUrl,
            direction = messageDirection,
            position = position,
            shape = shape,
            status = messageStatus,
            message = message,
            metadata = if (shouldShowMessageStatus || messageStatus == MessageStatus.FAILED) {
                messageMetadata
            } else {
                null
            },
        )

        // Quick replies follow the same flag as the status: when it is false no action row is
        // added.
        if (shouldShowMessageStatus) {
            // Only Reply actions are kept; non-text content or null actions give an empty list,
            // and an empty list adds no row, so the result holds one or two items.
            val quickReplyItems = (message.content as? MessageContent.Text)
                ?.actions
                ?.filterIsInstance<MessageAction.Reply>()
                ?: emptyList()

            if (quickReplyItems.isNotEmpty()) {
                actionItems += ChatItem.MessageActionsItem(message.id, quickReplyItems)
            }
        }
        return actionItems
    }

    fun createDefaultItems(
        message: Message,
        messageDirection: MessageDirection,
        position: GroupPosition,
        shape: MessageShape,
        shouldShowMessageStatus: Boolean,
        shouldHideMessageTail: Boolean,
    ): List<ChatItem> {
        val content = message.content
        // A form response is keyed by its text, falling back to the message id when the text is
        // null; every other type uses the message id.
        val text = if (content is MessageContent.FormResponse) {
            content.text ?: message.id
        } else {
            message.id
        }

        val displayName = message.author.displayName
        val avatarUrl = message.author.avatarUrl

        val authorName = if (
            (
                position == GroupPosition.STANDALONE ||
                    position == GroupPosition.GROUP_TOP
                ) &&
            messageDirection == MessageDirection.INBOUND
        ) {
            displayName
        } else {
            null
        }

        val authorAvatarUrl = if (
            (
                position == GroupPosition.STANDALONE ||
                    position == GroupPosition.GROUP_BOTTOM
                ) &&
            messageDirection == MessageDirection.INBOUND
        ) {
            avatarUrl
        } else {
            null
        }

        val messageStatus = message.status
        val messageMetadata = createMetadata(
            message = message,
            messageDirection = messageDirection,
            shouldHideMessageTail = shouldHideMessageTail,
        )

        // Default types always yield a single normal-width container.
        return listOf(
            ChatItem.MessageContainer(
                id = text,
                authorName = authorName,
                authorAvatarUrl = authorAvatarUrl,
                direction = messageDirection,
                position = position,
                shape = shape,
                width = MessageWidth.NORMAL,
                status = messageStatus,
                message = message,
                metadata = if (shouldShowMessageStatus || messageStatus == MessageStatus.FAILED) {
                    messageMetadata
                } else {
                    null
                },
            ),
        )
    }

    fun createCarouselItems(
        message: Message,
        messageDirection: MessageDirection,
        position: GroupPosition,
        shape: MessageShape,
        shouldShowMessageStatus: Boolean,
        shouldHideMessageTail: Boolean,
    ): List<ChatItem> {
        val carouselText = message.id

        val displayName = message.author.displayName
        val avatarUrl = message.author.avatarUrl

        val authorName = if (
            (
                position == GroupPosition.STANDALONE ||
                    position == GroupPosition.GROUP_TOP
                ) &&
            messageDirection == MessageDirection.INBOUND
        ) {
            displayName
        } else {
            null
        }

        val messageStatus = message.status
        val messageMetadata = createMetadata(
            message = message,
            messageDirection = messageDirection,
            shouldHideMessageTail = shouldHideMessageTail,
        )

        // Unlike the other builders, the avatar URL is passed for every position and direction,
        // and the bubble spans the full width.
        return listOf(
            ChatItem.MessageContainer(
                id = carouselText,
                authorName = authorName,
                authorAvatarUrl = avatarUrl,
                direction = messageDirection,
                position = position,
                shape = shape,
                width = MessageWidth.FULL_WIDTH,
                status = messageStatus,
                message = message,
                metadata = if (shouldShowMessageStatus || messageStatus == MessageStatus.FAILED) {
                    messageMetadata
                } else {
                    null
                },
            ),
        )
    }

    fun createMetadata(
        message: Message,
        messageDirection: MessageDirection,
        shouldHideMessageTail: Boolean,
    ): MessageMetadata {
        val received = message.received

        val status = message.status
        val now = currentTimeProvider()
        // The gap is measured in epoch millis and the limit is inclusive. Received at 12:00:00
        // with now at 12:00:45 gives 45000 ≤ 60000, so just now; at 12:01:01 it is 61000 and the
        // formatted time is used. A received time later than now gives a negative gap and also
        // counts as just now.
        val isJustNow =
            now.toEpochMillis() - received.toEpochMillis() <= JUST_NOW_TIMEFRAME_MILLIS

        // For outbound messages the status checks come first, so a pending message received a
        // second ago reads as sending rather than sent just now, and a failed one shows the
        // failure label whatever its age.
        val metadataTimestamp = if (messageDirection == MessageDirection.OUTBOUND) {
            when {
                status == MessageStatus.PENDING -> {
                    labelProvider.sendingLabel()
                }
                status == MessageStatus.FAILED -> {
                    labelProvider.failedLabel()
                }
                isJustNow -> {
                    labelProvider.sentJustNowLabel()
                }
                else -> {
                    labelProvider.sentAtLabel(timestampFormatter.format(received))
                }
            }
        } else {
            // Inbound messages get a failure label only for forms and form responses; any other
            // failed inbound message falls through to the just-now or formatted time.
            when {
                status == MessageStatus.FAILED && (message.content.type == MessageContentType.FORM || message.content.type == MessageContentType.FORM_RESPONSE) -> {
                    labelProvider.formFailedLabel()
                }
                isJustNow -> {
                    labelProvider.justNowLabel()
                }
                else -> {
                    // Older inbound messages show the bare formatted time, without the sent-at
                    // wrapper used for outbound ones.
                    timestampFormatter.format(received)
                }
            }
        }

        // The tail type depends only on status, not direction, and the when covers all three
        // statuses without an else.
        val messageTailType = when (status) {
            MessageStatus.PENDING -> TailType.TAIL_SENDING
            MessageStatus.SENT -> TailType.TAIL_SENT
            MessageStatus.FAILED -> TailType.FAILED
        }

        return MessageMetadata(
            timestamp = metadataTimestamp,
            messageTailType = messageTailType,
            shouldHideMessageTail = shouldHideMessageTail,
        )
    }

    private companion object {
        /**
         * One minute: 1 × 60 × 1000 = 60000 milliseconds.
         */
        private const val JUST_NOW_TIMEFRAME_MILLIS = 1 * 60 * 1000L
    }
}
