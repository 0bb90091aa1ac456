/*
 * Builds chat item lists from fixed conversations and checks their order, dividers and message
 * grouping. The factory, the item factory and the formatter all read the same pinned instant, so
 * each message's minutesAgo gives an exact gap between messages. kinds reduces each item to a
 * short tag, so one assertion can compare a whole list.
 */
package app.conversation

import app.conversation.messages.ChatItem
import app.conversation.messages.DividerType
import app.conversation.messages.LoadMoreStatus
import app.conversation.messages.TypingUser
import java.time.LocalDateTime
import model.MessageStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.Participant

@RunWith(RobolectricTestRunner::class)
class MessageListFactoryTest {
    private val now = LocalDateTime.of(2024, 5, 2, 12, 0)
    private val labels = LabelProvider(RuntimeEnvironment.getApplication())
    private val formatter = TimestampFormatter(currentTimeProvider = { now })
    private val factory = MessageListFactory(MessageItemFactory(labels, formatter) { now }, labels, formatter, { now }, { "id" })

    /**
     * Both timestamps are set minutesAgo before now, and the text content equals the id, so each
     * message is easy to identify.
     */
    private fun message(id: String, author: String, minutesAgo: Long, status: MessageStatus = MessageStatus.SENT) =
        Message(id, Author(author), status, now.minusMinutes(minutesAgo), now.minusMinutes(minutesAgo), MessageContent.Text(id))

    /**
     * The when has no else branch, so adding a ChatItem subtype stops this from compiling until
     * the new type gets a tag.
     */
    private fun kinds(items: List<ChatItem>) = items.map {
        when (it) {
            is ChatItem.DividerItem -> if (it.dividerType == DividerType.NewMessagesDivider) "new" else "time"
            is ChatItem.MessageContainer -> it.message.id
            is ChatItem.LoadMoreItem -> "more"
            is ChatItem.QuickReplyItem -> "typing:${it.name}"
            is ChatItem.MessageActionsItem -> "replies"
        }
    }

    @Test
    fun ownFirstNewMessageGetsNoNewMessagesDividerAndTypingComesLast() {
        // The messages are listed newest first, but the expected output puts "a" (2 minutes ago)
        // before "b" (1 minute ago), so the items come out oldest first.
        val conversation = Conversation("c1", messages = listOf(message("b", "me", 1), message("a", "agent", 2)), participant = Participant("p", "me"))
        // The second argument marks "b" as the first new message. No "new" divider appears because
        // the participant "me" wrote it. FAILED still yields a leading "more" item, and the typing
        // item ends the list.
        val items = factory.buildItems(conversation, now.minusMinutes(1), TypingUser.NamedTypingUser("Ann"), LoadMoreStatus.FAILED)
        assertEquals(listOf("more", "time", "a", "b", "typing:Ann"), kinds(items))
    }

    @Test
    fun failedMessagesDoNotGroupAndAGapOfFifteenMinutesGetsATimeDivider() {
        val conversation = Conversation(
            "c1",
            messages = listOf(message("a", "agent", 40), message("b", "agent", 25), message("c", "agent", 24, MessageStatus.FAILED)),
            participant = Participant("p", "me"),
        )
        // The gap from a to b is 15 minutes and gets a "time" divider. The gap from b to c is 1
        // minute and gets none, but c is FAILED, so it still does not group with b.
        val items = factory.buildItems(conversation, null, TypingUser.Default, LoadMoreStatus.NONE)
        assertEquals(listOf("time", "a", "time", "b", "c"), kinds(items))
        val positions = items.filterIsInstance<ChatItem.MessageContainer>().map { it.position.name }
        assertEquals(listOf("STANDALONE", "STANDALONE", "STANDALONE"), positions)
        // An empty conversation gives an empty list even while LOADING, so no "more" item appears
        // without messages.
        assertEquals(emptyList<ChatItem>(), factory.buildItems(Conversation("c2"), null, TypingUser.Default, LoadMoreStatus.LOADING))
    }
}
