/*
 * Runs EmailExportTask on its own thread against ChatServer and records, through the Calls
 * listener, the order in which error, success and complete arrive. Each test starts the host with
 * the server first, then joins the task, so callbacks made on the task's thread are in place
 * before the asserts. A mailed transcript is also checked in the server's record and as a local
 * broadcast asking the chat to refresh.
 */
package app.chat.transcript

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ChatServer
import server.TranscriptEndpoints
import start.Host

/** The transcript mailed through EmailExportTask, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class EmailExportTaskTest {
    /**
     * A new server is built for each test instance; stop() shuts it after each test, and one test
     * stops it early so it cannot be reached.
     */
    private val server = ChatServer("transcript-secret")
    private lateinit var app: Application

    @Before
    fun start() {
        app = Host.start(server)
    }

    @After
    fun stop() = server.stop()

    /**
     * Keeps one string per callback in arrival order, so a test can compare the whole sequence,
     * e.g. "error chat-1 6074" then "complete".
     */
    private class Calls : ExportListener {
        val seen = mutableListOf<String>()
        override fun onError(chatId: String, code: Int, string: String?) { seen += "error $chatId $code" }
        override fun onSuccess() { seen += "success" }
        override fun onComplete() { seen += "complete" }
    }

    private fun export(addresses: List<String>) = Calls().also {
        // start() and join(60_000) run the task as a thread and wait at most a minute, so a hung
        // task fails the asserts instead of hanging the test; the addresses are passed as an
        // ArrayList.
        EmailExportTask("chat-1", "conv-1", ArrayList(addresses), it).apply { start(); join(60_000) }
    }

    @Test
    fun transcriptIsMailedAndTheChatRefreshed() {
        val intents = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { intents += intent }
        }, IntentFilter("receivelivechat"))
        val calls = export(listOf("visitor@example.com"))
        // LocalBroadcastManager delivers through the main looper, so it is idled before the
        // received intents are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success", "complete"), calls.seen)
        assertEquals(TranscriptEndpoints.Mail(listOf("visitor@example.com"), "conv-1"), server.transcripts.mails().single())
        val intent = intents.single()
        assertEquals("refreshchat", intent.getStringExtra("message"))
        assertEquals("chat-1", intent.getStringExtra("chid"))
        assertTrue(intent.getBooleanExtra("sentmail", false))
    }

    @Test
    fun emptyAddressListGivesTheServerErrorCode() {
        // With no addresses nothing is mailed, the code the server answers with reaches onError as
        // 6074, and complete still follows.
        assertEquals(listOf("error chat-1 6074", "complete"), export(emptyList()).seen)
        assertTrue(server.transcripts.mails().isEmpty())
    }

    @Test
    fun unreachableServerGivesAnError() {
        server.stop()
        // With the server stopped the request cannot connect, and -1 is reported as the code,
        // again followed by complete.
        assertEquals(listOf("error chat-1 -1", "complete"), export(listOf("visitor@example.com")).seen)
    }
}
