package app.conversation

import model.MessageStatus as u_2
import model.MessageContentType as v_2
import app.conversation.messages.ChatItem
import app.conversation.messages.DividerType
import app.conversation.messages.GroupPosition
import app.conversation.messages.LoadMoreStatus
import app.conversation.messages.MessageDirection
import app.conversation.messages.MessageShape
import app.conversation.messages.TypingUser
import dateutils.toEpochMillis
import java.time.LocalDateTime
import java.util.UUID
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.Participant

/**
 * Converts a [Conversation] into a flat list of [ChatItem] objects that the UI can render.
 *
 * Responsibilities:
 * - sorting messages by creation date
 * - grouping consecutive messages from the same author
 * - calculating message shapes
 * - inserting date and time dividers
 * - inserting typing indicators
 */
internal class MessageListFactory(
    private val messageContainerFactory: MessageItemFactory,
    private val labelProvider: LabelProvider,
    private val timestampFormatter: TimestampFormatter,
    private val currentTimeProvider: () -> LocalDateTime = { LocalDateTime.now() },
    private val idProvider: () -> String = { UUID.randomUUID().toString() },
) {
    /** Time window used to split messages into groups. */
    private val maxGroupTimeFrame = 15 * 60 * 1000

    /** Content types that participate in visual group shaping. */
    private val shapeGroupTypes = listOf(
        v_2.TEXT,
        v_2.FILE,
        v_2.IMAGE,
        v_2.UNSUPPORTED
    )

    /**
     * Converts the conversation into a flat, ready-to-render UI list.
     *
     * @param conversation Source conversation model.
     * @param newMessageDividerDate Messages from this time on are placed below the "New messages" divider.
     * @param typingUser Current typing indicator state.
     * @param loadMoreStatus Pagination loading state.
     * @return Flat list of items used by the chat screen
     */
    fun buildItems(
        conversation: Conversation,
        newMessageDividerDate: LocalDateTime?,
        typingUser: TypingUser,
        loadMoreStatus: LoadMoreStatus
    ): List<ChatItem> {
        val result = mutableListOf<ChatItem>()

        // Hide forms that already have a response
        val respondedFormIds = mutableSetOf<String>()
        // A form message is dropped when any form response in the conversation carries its id, so
        // this pass must scan every message before the filter below runs.
        conversation.k().forEach { message ->
            val content = message.e()
            if (content is MessageContent.FormResponse) content.e()?.let { respondedFormIds.add(it) }
        }

        val filteredMessages = conversation.k()
            .filterNot { it.e().a() == v_2.FORM && respondedFormIds.contains(it.h()) }

        val mappedMessage = filteredMessages.map { message ->
            MessageItemMapper.withQuotedMessage(message) { messageId ->
                conversation.k().firstOrNull { it.h() == messageId }
            }
        }

        // Sorting ensures chronological order
        val messages = mappedMessage.sortedWith { a, b ->
            compareValues(
                a.o(),
                b.o(),
            )
        }


        // With no messages, even the load-more and typing items are skipped and an empty list is
        // returned.
        if (messages.isEmpty()) {
            return result
        }

        // Tracks which days were already labeled with a date divider
        val seenDates = mutableSetOf<LocalDateTime>()

        // Index of the first message at or after the divider date
        val separatorIndex = newMessageDividerDate
            ?.let { timestamp ->
                messages.indexOfFirst { message -> message.o() >= timestamp }
            }
            ?.takeIf { it >= 0 }

        // The load-more item goes first so it renders above the oldest message.
        if (loadMoreStatus != LoadMoreStatus.NONE) {
            result += ChatItem.LoadMoreItem(status = loadMoreStatus)
        }

        if (separatorIndex == null) {
            // Case 2: separator not needed; only emit previous messages
            appendMessages(
                messages = messages,
                participant = conversation.m(),
                lastMessage = messages.last(),
                processedMessages = seenDates,
                resultList = result,
            )
        } else {
            // Case 1: messages are split into previously seen and new ones
            val previouslySeen = messages.take(separatorIndex)
            // This is never empty, because separatorIndex points at an existing message, so the
            // check below always passes.
            val newMessages = messages.drop(separatorIndex)

            appendMessages(
                messages = previouslySeen,
                participant = conversation.m(),
                lastMessage = messages.last(),
                processedMessages = seenDates,
                resultList = result,
            )

            if (newMessages.isNotEmpty()) {
                // no divider when the first new message belongs to the participant
                val newMessageDividerAlreadyAdded = newMessages.first().p(conversation.m())

                if (!newMessageDividerAlreadyAdded) {
                    result += ChatItem.DividerItem(
                        id = newMessageDividerDate?.toString() ?: idProvider(),
                        timestamp = labelProvider.newMessagesLabel(),
                        dividerType = DividerType.NewMessagesDivider,
                    )
                }

                // previousMessage carries the last seen message across the split so that the
                // time-divider gap is measured across the divider too.
                appendMessages(
                    messages = newMessages,
                    participant = conversation.m(),
                    previousMessage = previouslySeen.lastOrNull(),
                    lastMessage = messages.last(),
                    processedMessages = seenDates,
                    resultList = result,
                )
            }
        }

        // Typing indicator is always appended at the end of the list
        (typingUser as? TypingUser.NamedTypingUser)?.let {
            result += ChatItem.QuickReplyItem(name = it.name)
        }

        return result
    }


    /**
     * Transforms a list of conversation messages into UI [ChatItem] objects.
     * Adds neighbour-aware grouping and time/date dividers.
     *
     * Time dividers are tracked using the [processedMessages] set so that a given date
     * is only labeled once per conversation.
     */
    private fun appendMessages(
        messages: List<Message>,
        participant: Participant,
        previousMessage: Message? = null,
        lastMessage: Message,
        processedMessages: MutableSet<LocalDateTime>,
        resultList: MutableList<ChatItem>
    ) {
        messages.forEachIndexed { index, message ->
            val previous = messages.getOrNull(index - 1)
            // previous is looked up only inside this batch, so the first new message does not
            // group with the last seen one.
            val prevNeighbour = previousNeighbour(message, previous)
            val nextNeighbor = nextNeighbour(message, messages.getOrNull(index + 1))
            val direction = if (message.p(participant)) MessageDirection.OUTBOUND
            else MessageDirection.INBOUND
            val group = groupPosition(prevNeighbour, nextNeighbor)
            val shape = getShapePosition(message, group, prevNeighbour, nextNeighbor)

            // condition to add time divider
            addTimeDivider(resultList, message, previous ?: previousMessage, processedMessages)

            resultList += messageContainerFactory.createItems(
                message, direction, group, shape, lastMessage == message,
                isRecent(message)
            )
        }
    }


    /**
     * Adds a time-based divider when the new message crosses the time-frame threshold
     * from the previous message.
     */
    private fun addTimeDivider(
        list: MutableList<ChatItem>,
        message: Message,
        previousMessage: Message?,
        processedMessages: MutableSet<LocalDateTime>
    ) {

        val messageDateTime = message.o()
        val currentTime = currentTimeProvider()
        // "Different day" is measured against the current time, not against the previous message,
        // so today's messages only ever get time-only dividers and past days get full date-time
        // labels.
        val isDifferentDay = currentTime.year != messageDateTime.year ||
                currentTime.dayOfYear != messageDateTime.dayOfYear

        /// logic to  add divider if two message that belong to same date for example multiple messages have same date
        /// we need to add a divider for those dates but not each message
        val dateInAlreadyProcessed: Boolean =
            processedMessages.any { toCheck -> toCheck.year == messageDateTime.year && toCheck.dayOfYear == messageDateTime.dayOfYear }
        // With no previous message the gap counts as exceeded, so the first message of the list
        // always gets some divider.
        val isDifferenceGreaterThanTimeFrame =
            (previousMessage == null) || (message.o().toEpochMillis() - previousMessage.o().toEpochMillis() >= maxGroupTimeFrame)

        // Branch order matters: a past day's first message always gets a date divider, even when
        // it is within 15 minutes of the previous message.
        when {
            // first message of a past day gets a date divider
            isDifferentDay && !dateInAlreadyProcessed -> {
                // The full message time is stored, but lookups above compare only year and
                // day-of-year, so any later message on that day counts as processed.
                processedMessages.add(message.o())
                list += ChatItem.DividerItem(
                    id = idProvider(),
                    timestamp = timestampFormatter.formatDateTime(messageDateTime),
                    dividerType = DividerType.TimeStampDivider,
                )
            }

            // past day already labeled, but the gap to the previous message is too large
            isDifferentDay && isDifferenceGreaterThanTimeFrame -> {
                list += ChatItem.DividerItem(
                    id = idProvider(),
                    timestamp = timestampFormatter.formatDateTime(messageDateTime),
                    dividerType = DividerType.TimeStampDivider,
                )
            }

            isDifferenceGreaterThanTimeFrame -> {
                list += ChatItem.DividerItem(
                    id = idProvider(),
                    timestamp = timestampFormatter.formatTime(messageDateTime),
                    dividerType = DividerType.TimeStampDivider,
                )
            }

        }
    }


    /**
     * Builds neighbour data from the previous message for grouping and shape calculation.
     */
    private fun previousNeighbour(
        message: Message,
        previousMessage: Message?
    ): MessageNeighbour {
        // While either message is still pending, authors are compared by the c().f() value only
        // instead of by full equality of c(), so a just-sent message still groups with earlier
        // messages from the same author.
        val authorCondition =
            if (message.n() == u_2.PENDING
                || previousMessage?.n() == u_2.PENDING
            ) message.c().f() == previousMessage?.c()?.f()
            else message.c() == previousMessage?.c()

        val statusGroupingCondition =
            previousMessage != null && (message.n() == u_2.PENDING || message.n() == u_2.SENT) &&
                    (previousMessage.n() == u_2.PENDING || previousMessage.n() == u_2.SENT)
        // The gap must be strictly below 15 minutes to group, while a gap of exactly 15 minutes
        // adds a divider, so grouping and dividers never disagree at the boundary.
        val timeFrameCondition =
            (previousMessage != null) && (message.o().toEpochMillis() - previousMessage.o().toEpochMillis() < maxGroupTimeFrame)
        // Only the neighbour's content type is checked here; the message's own type is checked in
        // getShapePosition.
        val contentTypeCondition = previousMessage?.e()?.a()?.let {
            shapeGroupTypes.contains(it)
        } ?: false
        return MessageNeighbour(authorCondition, statusGroupingCondition, timeFrameCondition, contentTypeCondition)
    }

    /**
     * Builds neighbour data from the next message for grouping and shape calculation.
     */
    private fun nextNeighbour(message: Message, nextMessage: Message?): MessageNeighbour {
        val authorCondition =
            if (message.n() == u_2.PENDING
                || nextMessage?.n() == u_2.PENDING
            ) message.c().f() == nextMessage?.c()?.f()
            else message.c() == nextMessage?.c()

        val statusGroupingCondition =
            nextMessage != null && (message.n() == u_2.PENDING || message.n() == u_2.SENT) &&
                    (nextMessage.n() == u_2.PENDING || nextMessage.n() == u_2.SENT)
        val timeFrameCondition =
            (nextMessage != null) && (nextMessage.o().toEpochMillis() - message.o().toEpochMillis() < maxGroupTimeFrame)
        val contentTypeCondition = nextMessage?.e()?.a()?.let {
            shapeGroupTypes.contains(it)
        } ?: false
        return MessageNeighbour(authorCondition, statusGroupingCondition, timeFrameCondition, contentTypeCondition)
    }

    /** Computes grouping position (single / top / middle / bottom). */
    private fun groupPosition(
        previous: MessageNeighbour,
        next: MessageNeighbour
    ): GroupPosition {
        val group = when {
            // Grouping requires the same author, a pending or sent status on both messages and a
            // gap under 15 minutes.
            !previous.allowsGrouping() && !next.allowsGrouping() -> GroupPosition.STANDALONE
            !previous.allowsGrouping() && next.allowsGrouping() -> GroupPosition.GROUP_TOP
            previous.allowsGrouping() && !next.allowsGrouping() -> GroupPosition.GROUP_BOTTOM
            else -> GroupPosition.GROUP_MIDDLE
        }
        return group
    }

    private fun getShapePosition(
        message: Message,
        group: GroupPosition,
        previous: MessageNeighbour,
        next: MessageNeighbour
    ): MessageShape {
        // A message whose own type is not a shape type stays standalone in shape even when it is
        // grouped by author, status and time.
        val shouldBeStandaloneShape =
            group == GroupPosition.STANDALONE
                    || !shapeGroupTypes.contains(message.e().a())
                    || (group == GroupPosition.GROUP_TOP && !next.shapeGroupingAllowed())
                    || (group == GroupPosition.GROUP_BOTTOM && !previous.shapeGroupingAllowed())
        // A middle message whose previous neighbour cannot share a shape starts a new visual run,
        // so it takes the top shape.
        val shouldBeGroupTopShape =
            (group == GroupPosition.GROUP_TOP && next.shapeGroupingAllowed())
                    || (group == GroupPosition.GROUP_MIDDLE && !previous.shapeGroupingAllowed())
        val shouldBeGroupBottomShape =
            (group == GroupPosition.GROUP_BOTTOM && previous.shapeGroupingAllowed())
                    || (group == GroupPosition.GROUP_MIDDLE && !next.shapeGroupingAllowed())

        val shape = when {
            shouldBeStandaloneShape -> MessageShape.STANDALONE
            shouldBeGroupTopShape -> MessageShape.GROUP_TOP
            shouldBeGroupBottomShape -> MessageShape.GROUP_BOTTOM
            else -> MessageShape.GROUP_MIDDLE
        }
        return shape
    }

    /**
     * Returns true if the message was created within the last 3 seconds and has not failed.
     */
    private fun isRecent(message: Message): Boolean {
        // For example, a message created 2500 ms before now counts as recent; one created 3001 ms
        // before does not. A message with a future timestamp gives a negative difference and also
        // counts as recent.
        val isWithinThreeSeconds =
            currentTimeProvider().toEpochMillis() - message.o().toEpochMillis() <= 3000
        return message.n() != u_2.FAILED && isWithinThreeSeconds
    }

    /**
     * Neighbour metadata describing whether surrounding messages
     * belong to the same author, status and time window.
     */
    private data class MessageNeighbour(
        val sameAuthor: Boolean,
        val statusAllowGrouping: Boolean,
        val dateAllowsGrouping: Boolean,
        val allowsShapeGrouping: Boolean,
    ) {
        /** Returns true if messages should be visually grouped into same bubble group. */
        fun allowsGrouping(): Boolean = sameAuthor && statusAllowGrouping && dateAllowsGrouping

        /** Returns true if rounded/bubble shape grouping should be applied. */
        fun shapeGroupingAllowed(): Boolean = allowsShapeGrouping
    }
}
