/*
 * Drives the kit's conversation list, conversation and image viewer screens under Robolectric
 * against a local ChatServer that each test instance starts and stops. The constructor loads the
 * settings and eleven conversations into the server, and a test may replace them with loadC1
 * before it opens a screen. Each screen is built with Robolectric.buildActivity from the intent
 * the previous screen started, so the list leads into the conversation as it would in the app.
 * Background work and the server run on other threads, so every check waits in waitFor, which
 * advances the main looper and sleeps in turns until the condition holds.
 */
package zendesk.messaging.android.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conversation.MessagesAdapter
import app.conversation.messages.ChatItem
import app.conversation.messages.DividerType
import app.conversation.messages.GroupPosition
import app.conversation.messages.LoadMoreStatus
import app.conversation.messages.MessageDirection
import app.conversationlist.ConversationsListIntentBuilder
import app.di.MessagingModule
import app.messaging.data.MessagingStorageSerializer
import app.result2.Credentials
import com.zoho.livechat.android.R
import conversations.cache.ConversationsListPersistence
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.ConversationEntry
import model.MessageStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import server.ChatServer
import zendesk.conversationkit.android.model.MessageContent
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity
import zendesk.ui.android.common.loadmore.LoadMoreView

@RunWith(RobolectricTestRunner::class)
class ConversationKitScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Taken once per instance, and every message time below is an offset from it.
     */
    private val now = LocalDateTime.now()
    private val chat = ChatServer("kit-secret")
    /**
     * Kotlin runs property initializers and init blocks in the order they are written, so this is
     * set before the init block puts it into m4's image content. The number returned by start(0)
     * is used as the port.
     */
    private val baseUrl = "http://127.0.0.1:${chat.start(0)}/"

    init {
        // Ten o'clock the day before, so m1 and m2 fall on another day than m3 to m5 and get a
        // time divider of their own.
        val yesterday = now.minusDays(1).withHour(10).withMinute(0)
        // c1's unread count of 2 is what the grouping test expects to put the new-messages divider
        // before the last two messages, m4 and m5. Author me matches the participant's userId, and
        // the test expects m3 to show as outbound.
        val c1 = conversation("c1", 2, message("m1", "a1", yesterday, """{"type":"text","text":"Hello"}"""),
            message("m2", "a1", yesterday.plusMinutes(1), """{"type":"text","text":"How can I help?"}"""),
            message("m3", "me", now.minusSeconds(120), """{"type":"text","text":"My order"}"""),
            message("m4", "a1", now.minusSeconds(60), """{"type":"image","mediaUrl":"${baseUrl}img.png"}"""),
            message("m5", "a1", now.minusSeconds(30), """{"type":"text","text":"Here it is"}"""))
        // Eleven conversations: a first page of ten, then a second page that fails once.
        val rest = (2..11).map { conversation("c$it", 1, message("c$it-m", "a1", now, """{"type":"text","text":"Hi from c$it"}""")) }
        // Replaces the server's data for integration int-1 with the settings and all eleven
        // conversations, with c1 first.
        chat.kit().load("""{"integrations":{"int-1":{"settings":$SETTINGS,"conversations":[${(listOf(c1) + rest).joinToString(",")}]}}}""")
        chat.kit().failPage(10, 1)
    }

    /**
     * JUnit creates a new instance for each test, so each test gets its own server, and it is
     * stopped after each test.
     */
    @After
    fun stop() = chat.stop()

    /**
     * Gives epoch millis in the system zone. ConversationKit's toDateTime turns them back in that
     * same zone, so a message's created time round-trips unchanged.
     */
    private fun millis(time: LocalDateTime) = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * JSON for one conversation. The participant is always userId me, and unread becomes its
     * unreadCount.
     */
    private fun conversation(id: String, unread: Int, vararg messages: String) =
        """{"id":"$id","displayName":"Agent $id","participant":{"id":"p","userId":"me","unreadCount":$unread},"messages":[${messages.joinToString(",")}]}"""

    /**
     * JSON for one message, always with status sent. The content is spliced in unquoted, so it
     * must itself be a valid JSON value.
     */
    private fun message(id: String, author: String, time: LocalDateTime, content: String) =
        """{"id":"$id","author":{"userId":"$author","displayName":"Name $author"},"status":"sent","created":${millis(time)},"content":$content}"""

    /**
     * Runs at most 4000 rounds. Each round advances the main looper's clock by 5 ms and runs what
     * is due, then sleeps 10 ms of real time so server and IO threads can progress. That allows
     * about 40 s of sleeping before it fails with AssertionError.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(4000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    /**
     * Opens the list for int-1 against this test's server. setup() takes the activity through
     * create, start and resume.
     */
    private fun openList(): ActivityController<ConversationsListActivity> {
        val intent = ConversationsListIntentBuilder(context, Credentials("int-1", baseUrl)).intent
        return Robolectric.buildActivity(ConversationsListActivity::class.java, intent).setup()
    }

    private val ConversationsListActivity.list get() = findViewById<RecyclerView>(R.id.kit_conversations_list)

    /**
     * Reads the adapter's currentList, so it reflects the last submitted list, including rows that
     * are not laid out.
     */
    private fun ConversationsListActivity.entries() = (list.adapter as androidx.recyclerview.widget.ListAdapter<*, *>).currentList

    /** The host opens the list, the list opens conversation c1 and goes to the back. */
    private fun openConversation(): Pair<ActivityController<ConversationsListActivity>, ActivityController<ConversationActivity>> {
        val list = openList()
        // Two rows means the first page has been laid out. Row 0 is c1, the first conversation the
        // server returns.
        waitFor { list.get().list.childCount >= 2 }
        list.get().list.getChildAt(0).performClick()
        val intent = shadowOf(list.get()).nextStartedActivity
        // The list is paused before the conversation is created and stopped after it is set up,
        // the order Android uses when a new activity covers the old one. Tests that return to the
        // list then resume it from stopped.
        list.pause()
        val conversation = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup()
        list.stop()
        // Returns only once messages are in the adapter, so callers can read items() straight
        // away.
        waitFor { conversation.get().items().isNotEmpty() }
        return list to conversation
    }

    /**
     * The ChatItem rows in display order, dividers included.
     */
    private fun ConversationActivity.items() =
        (findViewById<RecyclerView>(R.id.kit_message_list).adapter as MessagesAdapter).currentList

    /** The shown message of this text. */
    private fun ConversationActivity.shown(text: String) = items().filterIsInstance<ChatItem.MessageContainer>()
        .firstOrNull { (it.message.content as? MessageContent.Text)?.text == text }

    /**
     * Scrolls first so the row at index gets laid out, then idles the looper so the layout pass
     * runs. findViewHolderForAdapterPosition only returns holders of bound rows, which the !!
     * relies on.
     */
    private fun ConversationActivity.row(index: Int): View {
        val list = findViewById<RecyclerView>(R.id.kit_message_list)
        list.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * The content objects of the messages the server received in that conversation, in the order
     * the tests expect them sent.
     */
    private fun received(conversation: String = "c1") = chat.kit().received("int-1", conversation).map { it.getAsJsonObject("content") }

    /** c1 again, with these messages and the settings with these changes. */
    private fun loadC1(messages: List<String>, settings: String = SETTINGS) =
        chat.kit().load("""{"integrations":{"int-1":{"settings":$settings,"conversations":[${conversation("c1", 0, *messages.toTypedArray())}]}}}""")

    @Test
    @Config(qualifiers = "h1500dp") // all eleven rows in view
    fun listLoadsPagesAndRetriesAFailedOne() {
        val activity = openList().get()
        // Waits for the first page of ten to arrive and for the failed second page to leave a
        // FAILED load-more row at the end.
        waitFor { activity.entries().lastOrNull() == ConversationEntry.LoadMore(text = activity.getString(R.string.kit_load_more_failed), status = ConversationEntry.LoadMoreStatus.FAILED) }
        assertEquals((1..10).map { "c$it" }, activity.entries().filterIsInstance<ConversationEntry.ConversationItem>().map { it.id })
        assertEquals("Support", activity.findViewById<TextView>(R.id.kit_conversations_title).text.toString())

        // Exactly one LoadMoreView must be among the laid-out rows, and its child 1 is clicked as
        // the retry control.
        val loadMore = (0 until activity.list.childCount).map { activity.list.getChildAt(it) }.filterIsInstance<LoadMoreView>().single()
        loadMore.getChildAt(1).performClick()
        // Eleven entries with a conversation last means the retried page arrived and the load-more
        // row is gone.
        waitFor { activity.entries().lastOrNull() is ConversationEntry.ConversationItem && activity.entries().size == 11 }
        assertEquals((1..11).map { "c$it" }, activity.entries().map { (it as ConversationEntry).id })
    }

    @Test
    fun conversationShowsGroupedMessagesWithDateAndNewMessagesDividers() {
        val conversation = openConversation().second.get()
        // Flattens each item into a short label: dividers become new or time, and messages become
        // id:position:direction.
        val rows = conversation.items().map {
            when (it) {
                is ChatItem.DividerItem -> if (it.dividerType == DividerType.NewMessagesDivider) "new" else "time"
                is ChatItem.MessageContainer -> "${it.message.id}:${it.position}:${it.direction}"
                else -> it.toString()
            }
        }
        // Expected order starts with a time divider before yesterday's m1 and m2, which share
        // author a1 and group as top and bottom. Another time divider comes before today's m3 by
        // me, which stands alone and is outbound. Last, the new-messages divider comes before the
        // two unread messages m4 and m5, with no time divider of its own.
        assertEquals(
            listOf(
                "time", "m1:${GroupPosition.GROUP_TOP}:${MessageDirection.INBOUND}", "m2:${GroupPosition.GROUP_BOTTOM}:${MessageDirection.INBOUND}",
                "time", "m3:${GroupPosition.STANDALONE}:${MessageDirection.OUTBOUND}",
                "new", "m4:${GroupPosition.GROUP_TOP}:${MessageDirection.INBOUND}", "m5:${GroupPosition.GROUP_BOTTOM}:${MessageDirection.INBOUND}",
            ),
            rows
        )
        // The title is the list's row for c1, read back from the list's storage.
        assertEquals("Agent c1", conversation.findViewById<TextView>(R.id.kit_conversation_title).text.toString())
    }

    @Test
    fun conversationThatFailedToLoadOffersARetry() {
        val list = openList()
        waitFor { list.get().list.childCount >= 2 }
        list.get().list.getChildAt(0).performClick()
        // c12 is not among the eleven loaded conversations, so the screen's first fetch is
        // expected to fail and leave only a FAILED load-more item.
        val intent = shadowOf(list.get()).nextStartedActivity.putExtra("CONVERSATION_ID", "c12")
        val screen = Robolectric.buildActivity(ConversationActivity::class.java, intent).setup().get()
        waitFor { screen.items() == listOf(ChatItem.LoadMoreItem(status = LoadMoreStatus.FAILED)) }

        // Now the server holds c12. This load carries the conversation only, without settings.
        chat.kit().load("""{"integrations":{"int-1":{"conversations":[${conversation("c12", 0, message("c12-m", "a1", now, """{"type":"text","text":"Back again"}"""))}]}}}""")
        val messages = screen.findViewById<RecyclerView>(R.id.kit_message_list)
        // With the only row laid out, child 0 is the LoadMoreView and its child 1 is the retry
        // control.
        waitFor { messages.childCount == 1 }
        ((messages.getChildAt(0) as LoadMoreView).getChildAt(1)).performClick()
        waitFor { screen.items().any { it is ChatItem.MessageContainer && it.message.id == "c12-m" } }
    }

    @Test
    fun typingStartIsSentAndStopsWhenTheAppGoesToTheBackground() {
        val (_, conversation) = openConversation()
        val composer = conversation.get().findViewById<EditText>(R.id.kit_composer)
        composer.setText("My order")
        // Re-read on every call, so waitFor sees activity as it arrives.
        val activities = { chat.kit().activity("int-1", "c1") }
        // One entry means typing:start was sent after the first text.
        waitFor { activities().size == 1 }
        // Typing on within the window sends no second start.
        composer.setText("My order is late")
        // Sending the screen to the background is expected to send typing:stop. The exact list
        // checked next also shows that the second edit sent no other start.
        conversation.pause().stop()
        waitFor { activities().size == 2 }
        assertEquals(listOf("typing:start", "typing:stop"), activities())
        // The settings don't enable attachments: no attach button.
        assertEquals(View.GONE, conversation.get().findViewById<View>(R.id.kit_attach).visibility)
    }

    @Test
    fun imageOpensInTheViewerWithTheThemeHeader() {
        val conversation = openConversation().second.get()
        val list = conversation.findViewById<RecyclerView>(R.id.kit_message_list)
        // Index of the image message m4 among the items, used as its adapter position.
        val imageRow = conversation.items().indexOfFirst { it is ChatItem.MessageContainer && it.message.id == "m4" }
        list.findViewHolderForAdapterPosition(imageRow)!!.itemView.findViewById<android.view.View>(R.id.kit_message_image).performClick()
        val intent = shadowOf(conversation).nextStartedActivity
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        // The header colour arrives after the settings load, so the test waits for it before
        // reading the rendering state.
        waitFor { viewer.renderer.rendering.state.cardHeaderBackgroundColor != null }
        assertEquals("${baseUrl}img.png", viewer.renderer.rendering.state.imageUri)
        // Expected to be the theme's primaryColor from SETTINGS.
        assertEquals(Color.parseColor("#1F73B7"), viewer.renderer.rendering.state.cardHeaderBackgroundColor)
        // The kit's screens draw their own header: no action bar naming the class above it.
        assertEquals(listOf(null, null, null), listOf(openList().get(), conversation, viewer).map { it.supportActionBar })
    }

    @Test
    fun listRowsAreCachedAndReadBack() {
        val activity = openList().get()
        waitFor { activity.entries().size >= 2 }
        // A separate MessagingModule builds storage on the same application context. The test
        // expects it to read the rows the list screen stored.
        val module = MessagingModule()
        val storage = module.provideStorage(context, module.provideStorageType(MessagingStorageSerializer()))
        // Unconfined runs the load on the runBlocking thread. c2's row holds its display name and
        // the text of its last message.
        val row = runBlocking { ConversationsListPersistence(Dispatchers.Unconfined, storage).load("c2") }
        assertEquals("Agent c2", row?.participantName)
        assertEquals("Hi from c2", row?.lastMessage)
        // c99 was never loaded, so no row is expected.
        assertTrue(runBlocking { ConversationsListPersistence(Dispatchers.Unconfined, storage).load("c99") } == null)
    }

    @Test
    fun composerTextIsSentOrFailsWhenRefusedAndAFailedMessageTappedIsSentAgain() {
        val screen = openConversation().second.get()
        val composer = screen.findViewById<EditText>(R.id.kit_composer)
        composer.setText("Gracias")
        screen.findViewById<View>(R.id.kit_send).performClick()
        // The composer is cleared as soon as the message is sent, before the server answers.
        assertEquals("", composer.text.toString())
        waitFor { screen.shown("Gracias")?.status == MessageStatus.SENT }
        // single() also fails if more than one message reached the server.
        assertEquals("Gracias", received().single().get("text").asString)

        // Whitespace only. The count of one received message checked below shows that nothing was
        // sent for it.
        composer.setText("   ")
        screen.findViewById<View>(R.id.kit_send).performClick()
        // The server refuses the next send, so Otra is expected to end as FAILED without reaching
        // the server.
        chat.kit().refuse(1)
        composer.setText("Otra")
        screen.findViewById<View>(R.id.kit_send).performClick()
        waitFor { screen.shown("Otra")?.status == MessageStatus.FAILED }
        assertEquals(1, received().size)

        // Tapping the failed message's row sends it again, and this time the server takes it.
        screen.row(screen.items().indexOf(screen.shown("Otra"))).performClick()
        waitFor { screen.shown("Otra")?.status == MessageStatus.SENT }
        assertEquals(listOf("Gracias", "Otra"), received().map { it.get("text").asString })
    }

    @Test
    fun quickReplyIsSentWithItsPayload() {
        // c1 now holds one agent message with a reply action. ConversationKit's toContent keeps
        // only actions of type reply.
        loadC1(listOf(message("q1", "a1", now, """{"type":"text","text":"Pick one","actions":[{"id":"r1","type":"reply","text":"Yes","payload":"YES_PAYLOAD"}]}""")))
        val screen = openConversation().second.get()
        waitFor { screen.items().any { it is ChatItem.MessageActionsItem } }
        (screen.row(screen.items().indexOfFirst { it is ChatItem.MessageActionsItem }) as LinearLayout).getChildAt(0).performClick()
        // The reply is expected to show as a user message with the action's text and to be sent
        // with the action's payload.
        waitFor { screen.shown("Yes")?.status == MessageStatus.SENT }
        assertEquals("YES_PAYLOAD", received().single().get("payload").asString)
    }

    @Test
    fun olderMessagesLoadAtTheTop() {
        loadC1((1..25).map { message("h$it", "a1", now.minusMinutes(60L - it), """{"type":"text","text":"Line $it"}""") })
        val screen = openConversation().second.get()
        // Only the newest 20 are expected at first.
        assertEquals(20, screen.items().count { it is ChatItem.MessageContainer })
        // Reaching the top is expected to load the five older ones.
        screen.findViewById<RecyclerView>(R.id.kit_message_list).scrollToPosition(0)
        waitFor { screen.items().count { it is ChatItem.MessageContainer } == 25 }
        assertEquals("Line 1", (screen.items().filterIsInstance<ChatItem.MessageContainer>().first().message.content as MessageContent.Text).text)
    }

    @Test
    fun formFieldsAreTypedAndSubmitted() {
        // The form's Name and Email fields are expected as the form layout's first two children,
        // with the submit control after them.
        loadC1(listOf(message("f1", "a1", now, """{"type":"form","fields":["Name","Email"]}""")))
        val screen = openConversation().second.get()
        val form = screen.row(screen.items().indexOfFirst { it is ChatItem.MessageContainer && it.message.id == "f1" })
            .findViewById<LinearLayout>(R.id.kit_message_form)
        (form.getChildAt(0) as EditText).setText("Ana")
        (form.getChildAt(1) as EditText).setText("ana@example.com")
        // Lets the text changes reach the form before it is submitted.
        shadowOf(Looper.getMainLooper()).idle()
        form.getChildAt(2).performClick()
        // Submitting is expected both to send a form response and to take the form message f1 out
        // of the list.
        waitFor { received().isNotEmpty() && screen.items().none { it is ChatItem.MessageContainer && it.message.id == "f1" } }
        // The response quotes f1 and carries the typed values keyed by field name.
        assertEquals("f1", received().single().get("quotedMessageId").asString)
        assertEquals("ana@example.com", received().single().getAsJsonObject("values").get("Email").asString)
    }

    @Test
    fun composerTextIsKeptWhenTheScreenCloses() {
        val (list, conversation) = openConversation()
        conversation.get().findViewById<EditText>(R.id.kit_composer).setText("Borrador")
        // finish() is called before pause, stop and destroy, so the screen closes for good and not
        // for a configuration change.
        conversation.get().finish()
        conversation.pause().stop().destroy()
        // The list comes back from stopped, and row 0 is c1 again.
        list.start().resume()
        list.get().list.getChildAt(0).performClick()
        val again = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup().get()
        // The new screen for c1 is expected to restore the draft.
        waitFor { again.findViewById<EditText>(R.id.kit_composer).text.toString() == "Borrador" }
    }

    @Test
    fun agentMessagesAndTypingShowWhileOpen() {
        chat.kit().agentTyping("int-1", "c1", "Old", true) // before the screen opens: not replayed
        val screen = openConversation().second.get()
        chat.kit().agentMessage("int-1", "c1", message("m6", "a1", now, """{"type":"text","text":"Still there?"}"""))
        waitFor { screen.shown("Still there?") != null }
        // The typing event sent before the screen opened must not show.
        assertTrue(screen.items().none { it is ChatItem.QuickReplyItem })
        chat.kit().agentTyping("int-1", "c1", "Ana", true)
        // Live typing from Ana is expected as the last item, a QuickReplyItem holding the name.
        waitFor { screen.items().lastOrNull() == ChatItem.QuickReplyItem("Ana") }
    }

    @Test
    fun filesGoThroughTheSystemPickerWhereAttachmentsAreEnabled() {
        // Inserts isAttachmentsEnabled true right after the matched pair. The replace only takes
        // effect while SETTINGS holds that exact text.
        loadC1(listOf(message("m1", "a1", now, """{"type":"text","text":"Send the invoice"}""")), SETTINGS.replace("\"canUserCreateMoreConversations\":false", "\"canUserCreateMoreConversations\":false,\"isAttachmentsEnabled\":true"))
        val screen = openConversation().second.get()
        val attach = screen.findViewById<View>(R.id.kit_attach)
        waitFor { attach.visibility == View.VISIBLE }
        attach.performClick()
        val file = java.io.File.createTempFile("invoice", ".pdf").apply { writeText("PDF") }
        // Answers the intent the attach button started with a file URI, as the system picker
        // would.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { received().isNotEmpty() }
        assertEquals(file.name, received().single().get("name").asString)
        // The file holds the three bytes of PDF, so the size is 3.
        assertEquals(3, received().single().get("size").asInt)
    }

    @Test
    fun listCreatesAConversationAndShowsARefusalUntilDismissed() {
        // Enables conversation creation, so the create button is expected to show.
        loadC1(listOf(message("m1", "a1", now, """{"type":"text","text":"Hi"}""")), SETTINGS.replace("\"canUserCreateMoreConversations\":false", "\"canUserCreateMoreConversations\":true"))
        val list = openList().get()
        val create = list.findViewById<View>(R.id.kit_create_conversation)
        val error = list.findViewById<View>(R.id.kit_create_conversation_error)
        waitFor { create.visibility == View.VISIBLE }
        // The server refuses the first create, which is expected to show the error view.
        chat.kit().refuse(1)
        create.performClick()
        waitFor { error.visibility == View.VISIBLE }
        // Tapping the error is expected to dismiss it.
        error.performClick()
        waitFor { error.visibility == View.GONE }
        create.performClick()
        waitFor { shadowOf(list).peekNextStartedActivity() != null }
        // The second create succeeds, and the list opens the new conversation, whose id the server
        // gives as conv-12.
        assertEquals("conv-12", shadowOf(list).nextStartedActivity.getStringExtra("CONVERSATION_ID"))
    }

    @Test
    fun newConversationsScreenShowsTheSettingsTitle() {
        // c1 with no messages, and creation enabled.
        loadC1(emptyList(), SETTINGS.replace("\"canUserCreateMoreConversations\":false", "\"canUserCreateMoreConversations\":true"))
        val list = openList().get()
        val create = list.findViewById<View>(R.id.kit_create_conversation)
        waitFor { create.visibility == View.VISIBLE }
        create.performClick()
        waitFor { shadowOf(list).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        waitFor { screen.findViewById<EditText>(R.id.kit_composer).tag == "conv-12" } // the conversation has loaded
        // A new conversation is expected to take its title from the settings' nativeMessaging
        // title.
        assertEquals("Support", screen.findViewById<TextView>(R.id.kit_conversation_title).text.toString())
    }

    private companion object {
        /**
         * Light and dark mode share one theme, so the asserted header colour is the same whichever
         * mode the device uses.
         */
        const val THEME = """{"primaryColor":"#1F73B7","messageColor":"#EEEEEE","actionColor":"#0000FF"}"""
        /**
         * A raw string with THEME spliced in. Tests change it by replacing the exact text
         * "canUserCreateMoreConversations":false, and that replace does nothing if the text
         * differs.
         */
        const val SETTINGS = """{"nativeMessaging":{"integrationId":"int-1","enabled":true,"title":"Support","description":"We reply fast"},
            "lightTheme":$THEME,"darkTheme":$THEME,"isMultiConvoEnabled":true,"canUserCreateMoreConversations":false}"""
    }
}
