/*
 * Checks that SendMessagesUseCase posts a batch of two text messages through MessagesRepository,
 * and that the server stores them under the conversation in list order. All setup happens inside
 * the test, in an order the send relies on. Host.start comes first, then the repository and
 * session singletons are reset by reflection and the session store is cleared. Next the visitor's
 * WMS id is stored and a chat row linking ack-1, chat-1 and conv-1 is synced. Only then is the
 * repository obtained.
 */
package conversation.usecase

import app.preferences.ChatPreferences
import app.repository.MessagesRepository
import app.session.ChatSession
import app.session.ChatSessionStore
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationsDbHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host

@RunWith(RobolectricTestRunner::class)
class SendMessagesUseCaseTest {
    private val server = ChatServer("send-secret")

    @After
    fun stop() = server.stop()

    @Test
    fun batchReachesTheServer() = runBlocking {
        val app = Host.start(server)
        // A started process has no repository or session yet.
        MessagesRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        ChatSession::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ChatSessionStore.clearInstance()
        // The visitor's WMS id is stored before any send.
        ChatPreferences.getInstance(app).putString(ChatPreferences.KEY_VISITOR_WMS_ID, "visitor-1")
        // The messages name ack-1, chat-1 and conv-1, so this row must exist for them to find
        // their conversation.
        ConversationsDbHelper.syncConversation(SalesIQChat("ack-1", "chat-1", "conv-1", 0L, 2))
        val messages = listOf("500", "501").map {
            Message(acknowledgementKey = "ack-1", chatId = "chat-1", conversationId = "conv-1", id = it,
                messageType = Message.MessageType.Text, content = "b$it")
        }
        val result = SendMessagesUseCase(MessagesRepository.getInstance(app)).sendMessages(messages)
        assertTrue(result.error?.toString(), result.isSuccess)
        // The server lists the ids in the order the batch gave them.
        assertEquals(listOf("500", "501"), server.messages.messages("conv-1").map { it.get("id").asString })
    }
}
