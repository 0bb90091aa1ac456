/*
 * Runs the conversation use cases against ChatServer through Host.start: opening a chat, leaving
 * it as missed, joining, drafts, last-seen time, clearing and waiting messages. Before each test,
 * the ChatRepository singleton is wiped by reflection, the session store is cleared and WMS is
 * marked disconnected, so getInstance builds a repository for the new Application. The helpers
 * localChat and openConversation repeat the chat screen's steps in order: write the row and the
 * question, then open through ChatCreator. The server's conversation table, operator availability
 * and waiting message are set per test to choose the case.
 */
package conversation.usecase

import android.app.Application
import app.conversation.sync.ChatRepository
import app.mappers.toMessageEntity
import app.preferences.ChatPreferences
import app.repository.MessageRepository
import app.resources2.SettingsModel
import app.session.ChatSessionStore
import app.wms.WmsStatus
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationsDbHelper
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host

@RunWith(RobolectricTestRunner::class)
class ConversationJobsTest {
    private val server = ChatServer("conversations-secret")
    private lateinit var app: Application
    private lateinit var repository: ChatRepository

    @Before
    fun start() {
        app = Host.start(server)
        // A started process has no repository, session or connection yet.
        ChatRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSessionStore.clearInstance()
        WmsStatus.setConnected(false)
        repository = ChatRepository.getInstance(app)
    }

    @After
    fun stop() = server.stop()

    /** The chat screen's part before the open: the local chat row, without a chat id, and the visitor's question. */
    private fun localChat(key: String): Message {
        // The row is keyed only by the acknowledgement key; the two nulls leave the chat and
        // conversation ids for the open to fill in.
        ConversationsDbHelper.syncConversation(SalesIQChat(key, null, null, 0L, 1))
        val question = Message(acknowledgementKey = key, id = "q-$key", messageType = Message.MessageType.Question, content = "Hello")
        MessageRepository().insertMessage(question.toMessageEntity(SettingsModel.getGson(), ""))
        return question
    }

    /** The chat screen's part: the local chat row and the visitor's question, then the open. */
    private fun openConversation(key: String): SalesIQChat = runBlocking {
        val question = localChat(key)
        // The stored question is passed in so the open can update it with the conversation's ids.
        val result = ChatCreator(repository).createChat(key, "Hello", null, conversationOpened = false,
            suppressInitialMessages = false, source = null, department = null, topicId = null, message = question)
        // The error's text is the assertion message, so a failed open shows why.
        assertTrue(result.error?.toString(), result.isSuccess)
        // The row is read again by its key because createChat has written the server's ids into
        // it.
        LiveChatUtil.getChatFromConvID(key)!!
    }

    @Test
    fun openConversationWritesRowKnownToServer() {
        val chat = openConversation("ack-open")
        assertEquals(1, chat.status)
        // The server keeps conversations keyed by visitor id; its recorded question and chat id
        // must match the local row.
        assertEquals("Hello", server.conversations().conversations()[chat.visitorid]!!.get("question").asString)
        assertEquals(chat.chid, server.conversations().conversations()[chat.visitorid]!!.get("chat_id").asString)
        // The question is marked sent with the conversation's ids.
        val stored = MessageRepository().getMessagesByType("ack-open", chat.chid, Message.MessageType.Question).data!!
        // getMessagesByType returns a flow; first() takes the current list, which must hold
        // exactly the one question.
        assertEquals(Message.MessageStatus.Sent.ordinal, runBlocking { stored.first() }.single().status)
    }

    @Test
    fun leaveMessageWhenNoOperatorIsOnlineMakesMissedRow() = runBlocking {
        // With no operator online, the open ends as a missed chat, status 3 instead of 1.
        server.conversations().setOperatorsOnline(false)
        val chat = openConversation("ack-missed")
        assertEquals(3, chat.status)

        // The arguments are the opened chat id, the acknowledgement key, the department and the
        // question.
        val result = LeaveAsMissedConversationUseCase(repository).startChat(chat.chid, "ack-missed", "dep-1", "Hello", null)
        assertTrue(result.isSuccess)
        val missed = LiveChatUtil.getChatFromConvID("ack-missed")!!
        assertEquals(result.data!!.chatId, missed.chid)
        assertEquals(3, missed.status)
        assertTrue(missed.missedTime!! > 0)
        val info = MessageRepository().getMessagesByType(null, missed.chid, Message.MessageType.InfoMessage).data!!.first()
        // The missed state is also written to the chat as an info message.
        assertTrue(info.single().message!!.contains("MISSED_CHAT"))

        // With operators online the server refuses; its code comes back.
        server.conversations().setOperatorsOnline(true)
        val refused = LeaveAsMissedConversationUseCase(repository).startChat(missed.chid, "ack-missed", "dep-1", "Hello", null)
        // The failure is a SalesIQResult.Error carrying the server's numeric code unchanged.
        assertEquals(1420, (refused.error as com.zoho.livechat.android.modules.common.result.SalesIQResult.Error).code)
    }

    @Test
    fun leaveMessageForLocalChatStoresTheServersIds() = runBlocking {
        server.conversations().setOperatorsOnline(false)
        localChat("ack-local")

        // A null chat id covers a chat that was never opened; the row is found by its
        // acknowledgement key, and the server's chat id is written onto it.
        val result = LeaveAsMissedConversationUseCase(repository).startChat(null, "ack-local", "dep-1", "Hello", null)
        assertTrue(result.isSuccess)
        val missed = LiveChatUtil.getChatFromConvID("ack-local")!!
        assertEquals(result.data!!.chatId, missed.chid)
        assertEquals(3, missed.status)
    }

    @Test
    fun syncKeepsTimerAndQueueState() {
        // The row is written and read back to check that all four timer and queue times and the
        // queue flag survive the round trip.
        ConversationsDbHelper.syncConversation(SalesIQChat("ack-queue", null, null, 0L, 1).apply {
            timerStartTime = 1000L
            timerEndTime = 60L
            queueStartTime = 2000L
            queueEndTime = 30L
            showQueue = true
        })
        val stored = LiveChatUtil.getChatFromConvID("ack-queue")!!
        assertEquals(listOf(1000L, 60L, 2000L, 30L), listOf(stored.timerStartTime, stored.timerEndTime, stored.queueStartTime, stored.queueEndTime))
        assertTrue(stored.showQueue)
    }

    @Test
    fun joinOnceUntilJoinedConversationsAreCleared() = runBlocking {
        val chat = openConversation("ack-join")
        val join = JoinConversationUseCase(repository)
        // The first join succeeds and is recorded on the server for this visitor.
        assertTrue(join.loadConversation(chat.chid!!, chat.visitorid!!).isSuccess)
        assertTrue(server.conversations().joined()[chat.visitorid]!!.isNotEmpty())
        // Joining the same conversation again fails while it is still marked joined.
        assertFalse(join.loadConversation(chat.chid!!, chat.visitorid!!).isSuccess)

        // Fetching the chat list clears the joined marks, so the same join succeeds again.
        assertTrue(ChatListUseCase(repository).getChatList().isSuccess)
        assertTrue(join.loadConversation(chat.chid!!, chat.visitorid!!).isSuccess)
        // A conversation the server does not know is removed from the table.
        assertFalse(join.loadConversation(chat.chid!!, "conv-unknown").isSuccess)
    }

    @Test
    fun draftsAndLatestConversationTime() = runBlocking {
        val chat = openConversation("ack-draft")
        // The draft is stored on the chat row and read back through LiveChatUtil.getChat.
        SaveDraftMessageUseCase(repository).updateDraft(chat.chid!!, "typed text")
        assertEquals("typed text", LiveChatUtil.getChat(chat.chid).draft)

        val formDraft = LoadDraftMessageIntoConversationFromFormsUseCase(repository)
        // With no pending form message and no stored email, there is nothing to load and addChat
        // fails.
        assertFalse(formDraft.addChat(chat.chid!!).isSuccess)
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_VISITOR_EMAIL, "v@example.com")
        // A pending form message whose input card asks for the visitor's email lets addChat copy
        // the stored email into the draft.
        ChatSessionStore.getOrCreateInstance().formMessage =
            Form.Message(Form.Message.Meta(Form.Message.Meta.InputCard(Form.Message.Meta.InputCard.FieldType.VisitorEmail)))
        assertTrue(formDraft.addChat(chat.chid!!).isSuccess)
        assertEquals("v@example.com", LiveChatUtil.getChat(chat.chid).draft)

        // Before any last-seen update, getChat returns the row's chatLastInitiatedTime.
        assertEquals(chat.chatLastInitiatedTime, ChatUseCase(repository).getChat(chat.chid!!).data)
        // The given time, 5000, is stored and then returned by getChat.
        ChatLastSeenUseCase(repository).getChatLastSeen(chat.chid!!, 5000L)
        assertEquals(5000L, ChatUseCase(repository).getChat(chat.chid!!).data)
    }

    @Test
    fun clearConversationsKeepsWaitingOnes() = runBlocking {
        val waiting = openConversation("ack-waiting")
        server.conversations().setOperatorsOnline(false)
        openConversation("ack-missed-2")
        // An empty list is passed; the missed chat opened while operators were offline is removed,
        // and the waiting one stays.
        assertTrue(repository.clearConversations(emptyList()).data!!)
        assertNull(LiveChatUtil.getChatFromConvID("ack-missed-2"))
        assertEquals(waiting.chid, LiveChatUtil.getChatFromConvID("ack-waiting")!!.chid)
    }

    @Test
    fun statusMessageIsTheChannelsWaitingMessage() {
        val useCase = GetFlowMessageUseCase(repository)
        val chat = openConversation("ack-status")
        // Without a waiting message from the server, the text is the default string resource.
        assertEquals(app.getString(com.zoho.livechat.android.R.string.waiting_message),
            useCase.getWaitingMessage(chat.chid!!, GetFlowMessageUseCase.WaitType.WaitingMessage).data)

        // The %visitor_name% placeholder is replaced by the stored visitor name, giving "Hello
        // Ann, …".
        server.conversations().setWaitingMessage("Hello %visitor_name%, an operator will join soon")
        WmsStatus.setConnected(false)
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_VISITOR_NAME, "Ann")
        val next = openConversation("ack-status-2")
        assertEquals("Hello Ann, an operator will join soon",
            useCase.getWaitingMessage(next.chid!!, GetFlowMessageUseCase.WaitType.WaitingMessage).data)
    }
}
