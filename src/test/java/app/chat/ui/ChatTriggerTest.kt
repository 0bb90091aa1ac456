/*
 * Opens ChatActivity with the intent extras of a triggered chat for a custom bot action, then
 * checks both the trigger the server records and the custom action handed on locally. start signs
 * the visitor in before each test, and open builds the screen, sets it up and settles until the
 * test's condition holds. The first test reads the server's recorded trigger and the answer kept
 * in TriggersRepository. The second stops the server before opening, so the trigger call never
 * reaches it, and still expects the custom action to be recorded.
 */
package app.chat.ui

import android.content.Intent
import app.triggers.TriggerActionType
import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.salesiqembed.android.tracking.UTSUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import server.ChatServer
import start.Host
import start.startVisitor

/** The chat screen opened by the host for a triggered chat: the screen starts the bot's trigger on the server. */
@RunWith(RobolectricTestRunner::class)
class ChatTriggerTest {
    /**
     * Same secret as start passes to Host.startVisitor.
     */
    private val server = ChatServer("trigger-secret")
    /**
     * Assigned only in open, so every test must call open before stop reads it.
     */
    private lateinit var controller: ActivityController<ChatActivity>

    @Before
    fun start() {
        Host.startVisitor(server, "trigger-secret")
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    /** Opens the chat screen for conversation conv-7 as triggered by the custom action [action] of bot-3. */
    private fun open(action: String, done: () -> Boolean) {
        controller = Robolectric.buildActivity(ChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
                .putExtra("convID", "conv-7")
                .putExtra("is_triggered_chat", true)
                .putExtra("initiate_trigger_api", true)
                .putExtra("action_type", "custom")
                .putExtra("bot_id", "bot-3")
                .putExtra("custom_action_name", action)
                .putExtra("should_update_to_vts_socket", true))
        // setup takes the activity through create, start and resume; Host.settle then polls done
        // until it holds.
        controller.setup()
        Host.settle(done)
    }

    @Test
    fun triggeredChatStartsTheTriggerOnTheServer() {
        open("pricing") { "pricing" in UTSUtil.getCustomActions("bot-3") }
        // The server records each trigger call and single requires exactly one; its fields mirror
        // the extras: action_type, convID as topic_id, bot_id as id and the action name as
        // action_value.
        val trigger = server.triggers.triggers().single()
        assertEquals("custom", trigger.get("action_type").asString)
        assertEquals("conv-7", trigger.get("topic_id").asString)
        assertEquals("bot-3", trigger.get("id").asString)
        assertEquals("pricing", trigger.get("action_value").asString)
        // The server's answer is kept for the action, and the custom action goes on to the bots.
        val kept = TriggersRepository.getInstance(RuntimeEnvironment.getApplication()).observeActionTriggers(TriggerActionType.Custom).data
        assertEquals("conv-7", kept?.topicId)
        assertTrue("pricing" in UTSUtil.getCustomActions("bot-3"))
    }

    @Test
    fun triggerThatNeverReachesTheServerStillPassesTheCustomAction() {
        // With the server stopped before the screen opens, settle waits on the custom action
        // alone.
        server.stop()
        open("offline-pricing") { "offline-pricing" in UTSUtil.getCustomActions("bot-3") }
        assertTrue("offline-pricing" in UTSUtil.getCustomActions("bot-3"))
    }
}
