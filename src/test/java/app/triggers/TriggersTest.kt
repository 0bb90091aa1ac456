/*
 * Sends, loads and activates triggers through the use cases over TriggersRepository, backed by a
 * local ChatServer that records what it receives. Host.start wires the server in before each test,
 * and stopServer shuts it afterwards. send fixes every argument except the topic id, so the tests
 * differ only in that id.
 */
package app.triggers

import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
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

// No view model calls these use cases yet: they run over the real repository, after the start.
@RunWith(RobolectricTestRunner::class)
class TriggersTest {
    private val server = ChatServer("triggers-secret")
    private lateinit var repository: TriggersRepository

    @Before
    fun start() {
        repository = TriggersRepository.getInstance(Host.start(server))
    }

    @After
    fun stopServer() = server.stop()

    private fun send(topicId: String) = runBlocking {
        // A Clicked action with the text "Hi", no action value and no trigger, shown to the user.
        InitiateTriggerUseCase(repository).sendTrigger(TriggerActionType.Clicked, topicId, text = "Hi", actionValue = null, trigger = null, isHidden = false)
    }

    @Test
    fun sentTriggerIsKeptInCacheAndPreferences() {
        val sent = send("topic-1")
        assertTrue(sent.isSuccess)
        // The server received exactly one trigger, and it carries the given topic id.
        assertEquals("topic-1", server.triggers.triggers().single().get("topic_id").asString)
        assertEquals(TriggerActionStatus.Sent, TriggerStatusUseCase(repository).observeStatus(TriggerActionType.Clicked).data)
        val load = TriggerDataUseCase(repository)
        // Every DataSource returns the same single sent trigger, so the cached and stored copies
        // agree.
        for (source in TriggerDataUseCase.DataSource.entries) {
            assertEquals(listOf(sent.data), load.loadTriggers(TriggerActionType.Clicked, null, source).data?.triggers)
        }
        // Nothing was sent for Custom, so loading it gives null data rather than an empty list.
        assertNull(load.loadTriggers(TriggerActionType.Custom, null, TriggerDataUseCase.DataSource.CacheAndPreferences).data)
    }

    @Test
    fun persistentTriggerIsSentPersistentWithoutFeedbackInfo() {
        val sent = runBlocking {
            InitiateTriggerUseCase(repository).sendTrigger(TriggerActionType.Clicked, "topic-2", text = "Hi", actionValue = null,
                trigger = null, isHidden = false, persistent = true)
        }
        assertTrue(sent.isSuccess)
        val trigger = server.triggers.triggers().single()
        // persistent = true is sent as true, while feedback_info is sent as false.
        assertTrue(trigger.get("persistent").asBoolean)
        assertFalse(trigger.get("feedback_info").asBoolean)
    }

    @Test
    fun refusedTriggerFailsAndIsNotKept() {
        // A blank topic id is refused by the server with code 400. The status turns Failed, and
        // nothing is kept for later loading.
        val refused = send(" ")
        assertEquals(400, (refused.error as com.zoho.livechat.android.modules.common.result.SalesIQResult.Error).code)
        assertEquals(TriggerActionStatus.Failed, TriggerStatusUseCase(repository).observeStatus(TriggerActionType.Clicked).data)
        assertNull(TriggerDataUseCase(repository).loadTriggers(TriggerActionType.Clicked, null).data)
    }

    @Test
    fun visitorTriggerIsActiveUntilCleared() = runBlocking {
        val vts = InitiateVTSTriggerUseCase(repository)
        val data = """{"event":"landed_on_app","trigger_id":"t-9","message":"Welcome","delay":10}"""
        // With onChat true, the trigger is not activated: data is null and the active list stays
        // empty.
        assertNull(vts.processTrigger("app://home", data, onChat = true, applyDelay = false).data)
        assertTrue(ActiveTriggersUseCase(repository).getActiveTriggers().data!!.isEmpty())

        // Off chat, the same data becomes the only active trigger. Its id "t-9" is stored under
        // LandedOnApp as the second value of a pair.
        val active = vts.processTrigger("app://home", data, onChat = false, applyDelay = true).data!!
        assertEquals(listOf(active), ActiveTriggersUseCase(repository).getActiveTriggers().data)
        assertEquals("t-9", repository.getTriggerInfo(TriggerEvent.LandedOnApp).data?.second)

        // clearTrigger removes both the active entry and the stored info for that event.
        repository.clearTrigger(TriggerEvent.LandedOnApp)
        assertTrue(ActiveTriggersUseCase(repository).getActiveTriggers().data!!.isEmpty())
        assertNull(repository.getTriggerInfo(TriggerEvent.LandedOnApp).data)
        // A null first argument with an empty JSON object fails.
        assertFalse(vts.processTrigger(null, "{}", onChat = false, applyDelay = false).isSuccess)
    }
}
