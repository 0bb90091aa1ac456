/*
 * Runs the message jobs against ChatServer: paged sync, sending with its status changes, file
 * upload and the size limit, batches, local observation, edit and delete, read receipts, bot forms
 * and action switches. Before each test, the repository and session singletons are reset by
 * reflection and two system properties are set. Then a chat row linking ack-1, chat-1 and conv-1
 * is synced and a fresh repository is taken. The properties are a short WMS delivery threshold and
 * a transcript limit of 20. A message sent through the repository waits for WMS until a sync
 * brings the server's copy back, which marks it sent; without that, the threshold turns it into a
 * WMS failure.
 */
package messages

import android.app.Application
import app.chat.flow.ChatFlowController
import app.model.MessageAction
import app.preferences.ChatPreferences
import app.repository.MessageRepository
import app.repository.MessagesRepository
import app.session.ChatSession
import app.session.ChatSessionStore
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.provider.ConversationsDbHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
import usecases.SyncMessagesUseCase.SyncType

/** The message jobs through MessagesRepository as the program gets it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessagesJobsTest {
    private val server = ChatServer("messages-secret")
    private lateinit var app: Application
    private lateinit var repository: MessagesRepository
    private val store get() = repository.getMessageRepository()
    private val ack = "ack-1"
    private val chatId = "chat-1"
    private val conversationId = "conv-1"

    @Before
    fun start() {
        app = Host.start(server)
        // A started process has no repository or session yet.
        MessagesRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ChatSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSessionStore.clearInstance()
        // A short delivery threshold lets the unconfirmed message fail within awaitStatus's
        // ten-second wait.
        System.setProperty("wms_message_waiting_threshold_duration", "2000")
        // A transcript limit of 20 makes a bottom sync fetch only the newest 20 of the server's 25
        // messages.
        System.setProperty("transcript_limit", "20")
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_VISITOR_WMS_ID, "visitor-1")
        ConversationsDbHelper.syncConversation(SalesIQChat(ack, chatId, conversationId, 0L, 2))
        repository = MessagesRepository.getInstance(app)
    }

    @After
    fun stop() {
        // Both properties are cleared so later tests see the defaults.
        System.clearProperty("wms_message_waiting_threshold_duration")
        System.clearProperty("transcript_limit")
        server.stop()
    }

    /**
     * Looks up a stored message in chat-1 by its id alone; null when it is absent.
     */
    private fun stored(id: String) = store.getMessage(null, chatId, null, null, id).data

    /**
     * Polls every 20 ms; withTimeout throws if the status has not arrived within ten seconds.
     */
    private suspend fun awaitStatus(id: String, status: Message.MessageStatus) = withTimeout(10_000) {
        while (stored(id)?.status != status.ordinal) delay(20)
    }

    /**
     * Sends a Text message with the fixed acknowledgement key, chat id and conversation id;
     * runBlocking lets it be called from plain code as well.
     */
    private fun send(id: String, text: String?, attachment: Message.Attachment? = null, extras: Message.Extras? = null, files: List<File>? = null) =
        runBlocking {
            repository.sendMessage(ack, chatId, conversationId, id, null, text, Message.MessageType.Text, attachment, extras, null, files, null)
        }

    @Test
    fun syncFromBottomThenTopThenLoadMore() = runBlocking {
        // The server holds 25 bot messages, m0 to m24.
        repeat(25) { server.messages.putMessage(conversationId, "\$bot", "Bot", "m$it") }
        fun sync(type: SyncType, fromTime: Long? = null, toTime: Long? = null) = runBlocking {
            repository.syncMessages(ack, conversationId, chatId, null, null, fromTime, toTime, false, type, true, false)
        }
        // The newest page first: older messages are left on the server.
        assertFalse(sync(SyncType.Bottom).data!!.isAllTopMessagesLoaded)
        // 20 of the 25, the transcript limit.
        assertEquals(20, store.getMessageCount(chatId, null).data)
        // This stored message's server time is the upper bound for the Top sync.
        val oldest = store.findMessage(chatId, null, true).data!!.time.serverTime
        // Top loads what is older and then knows the whole history is there.
        assertTrue(sync(SyncType.Top, toTime = oldest).data!!.isAllTopMessagesLoaded)
        // The remaining 5 arrive: 20 + 5 = 25.
        assertEquals(25, store.getMessageCount(chatId, null).data)
        // New messages on the server come with the next bottom sync and with load more.
        server.messages.putMessage(conversationId, "\$bot", "Bot", "new")
        sync(SyncType.Bottom)
        assertEquals("new", repository.getLastMessage(null, chatId, false).data!!.content)
        server.messages.putMessage(conversationId, "\$bot", "Bot", "newer")
        sync(SyncType.LoadMore, fromTime = store.getLastMessageTime(chatId).data)
        // 25 + "new" + "newer" = 27.
        assertEquals(27, store.getMessageCount(chatId, null).data)
    }

    @Test
    fun textMessageIsStoredSentAndKeptByServer() = runBlocking {
        val result = send("100", "Hello")
        assertTrue(result.error?.toString(), result.isSuccess)
        assertEquals("Hello", server.messages.messages(conversationId).single().getAsJsonObject("message").get("text").asString)
        // Until the server's copy comes back, the message waits for WMS.
        assertEquals(Message.MessageStatus.WaitingForWms.ordinal, stored("100")!!.status)
        // The server's copy comes back with a sync: delivered, so sent.
        repository.syncMessages(ack, conversationId, chatId, null, null, null, null, false, SyncType.Bottom, true, false)
        assertEquals("Hello", repository.getMessage(chatId, "100", null).data!!.content)
        assertEquals(Message.MessageStatus.Sent.ordinal, stored("100")!!.status)
        // The server's copy is still known by the id the server has it under (edit and delete name it).
        assertEquals("100", repository.getMessage(chatId, "100", null).data!!.uniqueID)
    }

    @Test
    fun unconfirmedMessageFailsAndRetrySendsItAgain() = runBlocking {
        send("101", "Anyone?")
        // No delivery confirmation came within the threshold.
        awaitStatus("101", Message.MessageStatus.WmsFailure)
        // The chat id and message id name the failed message.
        val retry = repository.z(chatId, "101")
        assertTrue(retry.isSuccess)
        assertEquals(Message.MessageStatus.WaitingForWms.ordinal, stored("101")!!.status)
        // Still one copy on the server.
        assertEquals(1, server.messages.messages(conversationId).size)
    }

    @Test
    fun fileMessagePublishesUploadProgress() = runBlocking {
        // A 400,000-byte file is written to the app's cache directory to be uploaded.
        val file = File(app.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(400_000)) }
        val seen = mutableListOf<MessageProgress>()
        val collector = launch(Dispatchers.Default) {
            @Suppress("UNCHECKED_CAST")
            repository.getMessagesFlow(chatId).collect { seen += it as List<MessageProgress> }
        }
        // Gives the collector time to subscribe before the send starts publishing.
        delay(100)
        val result = send("102", null, Message.Attachment(fileName = "photo.jpg", type = "image"),
            Message.Extras(localFilePath = file.path, localFileSize = file.length()))
        assertTrue(result.error?.toString(), result.isSuccess)
        // Lets late progress emissions arrive before the collector is cancelled.
        delay(200)
        collector.cancel()
        assertTrue(seen.toString(), seen.any { it.messageId == "102" && it.progress > 0 })
        assertEquals("photo.jpg", server.messages.messages(conversationId).single().getAsJsonObject("attachment").get("fileName").asString)
    }

    @Test
    fun fileAtSizeLimitFails() = runBlocking {
        val file = File(app.cacheDir, "big.bin").apply { writeBytes(ByteArray(2048)) }
        // The server's limit is the file's real 2048 bytes, while the extras declare 51,200,000.
        server.messages.setMaxFileSize(file.length())
        val result = send("103", null, Message.Attachment(fileName = "big.bin", type = "file"),
            Message.Extras(localFilePath = file.path, localFileSize = 51_200_000L))
        assertFalse(result.isSuccess)
        // The refused send is kept locally as Failure, and nothing reaches the server.
        assertEquals(Message.MessageStatus.Failure.ordinal, stored("103")!!.status)
        assertTrue(server.messages.messages(conversationId).isEmpty())
    }

    @Test
    fun batchIsSentInOneRequest() = runBlocking {
        // The messages carry only the chat id; the acknowledgement key and conversation id come
        // from the call.
        val messages = listOf("200", "201").map { Message(chatId = chatId, id = it, messageType = Message.MessageType.Text, content = "b$it") }
        val result = repository.sendMessages(ack, chatId, conversationId, messages, null)
        assertTrue(result.error?.toString(), result.isSuccess)
        assertEquals(listOf("200", "201"), server.messages.messages(conversationId).map { it.get("id").asString })
        // Batch messages wait for WMS just as single sends do.
        assertEquals(Message.MessageStatus.WaitingForWms.ordinal, stored("201")!!.status)
    }

    @Test
    fun localMessagesAreObservedUpdatedAndDeleted() = runBlocking {
        send("300", "first")
        // getLocalMessages returns a flow; first() gives its current list.
        val local = repository.getLocalMessages(chatId).data!!
        assertEquals(listOf("first"), local.first().map { it.content })
        val message = repository.getMessage(chatId, "300", null).data!!
        repository.updateMessage(message.copy(content = "edited"))
        // Waits for the emission that contains the edit, since the update can come after the
        // current list.
        assertEquals(listOf("edited"), local.first { list -> list.any { it.content == "edited" } }.map { it.content })
        // The chat-id form deletes only the stored copy; the server's copy stays.
        repository.deleteMessage(chatId, "300", false)
        assertNull(stored("300"))
        // The server copy is deleted through the conversation.
        assertTrue(repository.deleteMessage(conversationId, "300").isSuccess)
        assertTrue(server.messages.messages(conversationId).isEmpty())
        // Deleting again fails because the server no longer has the message.
        assertFalse(repository.deleteMessage(conversationId, "300").isSuccess)
    }

    @Test
    fun readReceiptOnlyWhenEnabled() = runBlocking {
        // putMessage returns the id the server gave the message.
        val id = server.messages.putMessage(conversationId, "\$bot", "Bot", "hi")
        repository.syncMessages(ack, conversationId, chatId, null, null, null, null, false, SyncType.Bottom, true, false)
        // Read receipts are off until the preference is set, so the call fails.
        assertFalse(repository.readMessage(conversationId, id).isSuccess)
        ChatPreferences.getInstance(app).putBoolean(ChatSession.KEY_READ_RECEIPT_ENABLED, true)
        assertTrue(repository.readMessage(conversationId, id).isSuccess)
        assertTrue(server.messages.messages(conversationId).single().get("read").asBoolean)
        // The receipt names the chat by its conversation: the stored message is read too (not read again).
        assertTrue(repository.getMessage(chatId, id, null).data!!.isRead == true)
    }

    @Test
    fun botFormFieldIsAnsweredUntilTheFormCompletes() = runBlocking {
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_APP_ID, "app-1")
        // The form id goes into the siq_chat_session preferences, where the form request finds it.
        app.getSharedPreferences("siq_chat_session", 0).edit().putString(ChatSession.KEY_FORM_ID, "form-1").commit()
        // The server's form has one question, which asks for the email field.
        server.messages.putForm("form-1", listOf(JsonObject().apply {
            addProperty("text", "Your email?")
            add("meta", JsonObject().apply { addProperty("field_name", "email") })
        }))
        // "Alice" answers the question as message 400.
        val answered = repository.sendOngoingFormMessage(ack, chatId, "Alice", "400", Message.MessageType.Text, false, false, false)
        assertTrue(answered.error?.toString(), answered.isSuccess)
        assertEquals(Message.MessageStatus.Sent.ordinal, stored("400")!!.status)
        // The server's next question becomes the session's pending form message.
        assertEquals("Your email?", ChatSessionStore.getOrCreateInstance().formMessage!!.text)
        // The chat side knows a form is open (leaving the chat asks about leaving the form).
        assertTrue(ChatFlowController.isFormPending())
        // The next question is shown in the chat.
        assertEquals("Your email?", repository.getLastMessage(null, chatId, false).data!!.content)
        // The server has no more questions: the form is completed, the answer still counts as sent.
        repository.sendOngoingFormMessage(ack, chatId, "a@b.c", "401", Message.MessageType.Text, false, true, false)
        assertEquals(Message.MessageStatus.Sent.ordinal, stored("401")!!.status)
        // The form is complete, so no form message remains pending.
        assertNull(ChatSessionStore.getOrCreateInstance().formMessage)
    }

    @Test
    fun featureSwitchesFollowSettings() {
        val preferences = ChatPreferences.getInstance(app)
        // Edit and Read are enabled through preferences; Delete is never set and stays off.
        preferences.putBoolean(ChatSession.KEY_EDIT_ENABLED, true)
        preferences.putBoolean(ChatSession.KEY_READ_ENABLED, true)
        assertTrue(repository.isActionEnabled(MessageAction.Edit).data!!)
        assertTrue(repository.isActionEnabled(MessageAction.Read).data!!)
        assertFalse(repository.isActionEnabled(MessageAction.Delete).data!!)
        assertTrue(repository.isActionEnabled(MessageAction.Reply).data!!)
        // With this system property set to "TRUE", Reply reports disabled; it is cleared
        // afterwards so other tests see the default.
        System.setProperty("is_mobilisten_reply_enabled", "TRUE")
        assertFalse(repository.isActionEnabled(MessageAction.Reply).data!!)
        System.clearProperty("is_mobilisten_reply_enabled")
    }
}
