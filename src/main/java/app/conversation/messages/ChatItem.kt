package app.conversation.messages

import model.MessageStatus
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction

/**
 * One row of the conversation screen's message list.
 */
sealed class ChatItem {

    /** A message bubble with what is shown around it. */
    data class MessageContainer(
        val id: String,
        val authorName: String?,
        val authorAvatarUrl: String?,
        val direction: MessageDirection,
        val position: GroupPosition,
        val shape: MessageShape,
        val width: MessageWidth = MessageWidth.NORMAL,
        val status: MessageStatus,
        val message: Message,
        val metadata: MessageMetadata?,
    ) : ChatItem()

    /** The quick replies offered under a message. */
    data class MessageActionsItem(
        val id: String,
        val actions: List<MessageAction.Reply>,
    ) : ChatItem()

    /** A time, date or "new messages" divider. */
    data class DividerItem(
        val id: String,
        val timestamp: String,
        val dividerType: DividerType,
    ) : ChatItem()

    /** The row above the oldest message that loads older ones. */
    data class LoadMoreItem(
        val id: String = "load_more",
        val status: LoadMoreStatus,
    ) : ChatItem()

    /** The row at the end of the list telling who is typing. */
    data class QuickReplyItem(
        val name: String,
    ) : ChatItem()
}

enum class MessageDirection { INBOUND, OUTBOUND }

/** Where a message stands in a run of messages from one author. */
enum class GroupPosition { STANDALONE, GROUP_TOP, GROUP_MIDDLE, GROUP_BOTTOM }

/** Which corners of a bubble are rounded, from its place in a run of bubbles. */
enum class MessageShape { STANDALONE, GROUP_TOP, GROUP_MIDDLE, GROUP_BOTTOM }

enum class MessageWidth { NORMAL, FULL_WIDTH }

enum class TailType { TAIL_SENDING, TAIL_SENT, FAILED }

/** The label and tail state shown under a bubble. */
data class MessageMetadata(
    val timestamp: String,
    val messageTailType: TailType,
    val shouldHideMessageTail: Boolean,
)

sealed class DividerType {
    object TimeStampDivider : DividerType()
    object NewMessagesDivider : DividerType()
}

enum class LoadMoreStatus { NONE, LOADING, FAILED }

/** Who is typing in the conversation, if anyone. */
sealed class TypingUser {
    object Default : TypingUser()
    data class NamedTypingUser(val name: String) : TypingUser()
}
