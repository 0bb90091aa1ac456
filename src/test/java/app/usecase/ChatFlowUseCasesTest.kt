/*
 * Runs the call, event, status and visitor use cases against ChatRepository over a ChatServer.
 * Each test checks what the server received and the call flags kept in CallState and
 * AnalyticsHelper. start() binds the host to the server and clears CallState.status, which
 * outlives a single test, and stopServer stops the server afterwards.
 */
package app.usecase

import app.auth.AuthManager
import app.call.CallStatus
import app.call.CallType
import app.chat.flow.ChatRepository
import app.color.CallState
import app.media.CallMode
import app.models.AuthenticationType
import app.preferences.PreferenceKey
import app.preferences2.AnalyticsHelper
import app.repository.SettingsRepository
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host

// No view model calls these use cases yet: they run over the real repository, after the start.
@RunWith(RobolectricTestRunner::class)
class ChatFlowUseCasesTest {
    /**
     * The same secret is passed to Host.jwt below, so the visitor token fits this server.
     */
    private val server = ChatServer("flow-secret")
    private val repository = ChatRepository.getInstance()

    @Before
    fun start() {
        Host.start(server)
        CallState.status = null
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Reads the code from a failed result. A result whose error is not of that type fails the
     * cast.
     */
    private fun code(result: SalesIQResult<*>) = (result.error as SalesIQResult.Error).code

    @Test
    fun audioCallStateTracksThePendingOutgoingUiOnce() = runBlocking {
        // The pending flag is consumed by a successful update: it is stored as shown in
        // preferences and cleared in CallState.
        CallState.audioOutgoingUIShown = true
        assertTrue(AudioCallStateUseCase(repository).updateAudioCallState("call-1", "Ann", CallMode.Audio).isSuccess)
        assertEquals("audio", server.triggers.callStates()["call-1"]!!.get("mode").asString)
        assertTrue(AnalyticsHelper.getBoolean(PreferenceKey.AudioOutgoingUIShown))
        assertFalse(AnalyticsHelper.getBoolean(PreferenceKey.AudioOutgoingUICleared))
        assertFalse(CallState.audioOutgoingUIShown)
    }

    @Test
    fun refusedAudioCallStateResetsTheOutgoingFlags() = runBlocking {
        CallState.audioOutgoingActive = true
        CallState.audioOutgoingUICleared = true
        // A blank name is refused with 400. The refusal clears both outgoing flags and leaves the
        // stored cleared flag false.
        assertEquals(400, code(AudioCallStateUseCase(repository).updateAudioCallState("call-2", " ", CallMode.Audio)))
        assertFalse(CallState.audioOutgoingActive || CallState.audioOutgoingUICleared)
        assertFalse(AnalyticsHelper.getBoolean(PreferenceKey.AudioOutgoingUICleared))
    }

    @Test
    fun invitationRingsWithTheWaitingMessageAndASecondOneIsRefused() = runBlocking {
        val invite = CallInvitationUseCase(repository)
        // A successful invite returns the conversation's media data and sets ringing with the
        // waiting message.
        val media = invite.sendCallInvitation(CallType.INVITE, "chat-1", "Ann")
        assertEquals("chat-1", media.data.conversationId)
        assertEquals(CallStatus.RINGING, CallState.status)
        assertEquals("Calling…", CallState.waitingMessage)

        CallState.status = null
        // Only CallState was reset, not what was sent, so a repeat invite for chat-1 gets 409 and
        // leaves the status null.
        assertEquals(409, code(invite.sendCallInvitation(CallType.INVITE, "chat-1", "Ann")))
        assertEquals(null, CallState.status)
        // A cancel succeeds without setting any status.
        assertTrue(invite.sendCallInvitation(CallType.CANCEL, "chat-1", "Ann").isSuccess)
        assertEquals(null, CallState.status)
    }

    @Test
    fun eventIsSubmittedForTheChat() = runBlocking {
        val meta = JsonObject().apply { addProperty("screen", "call") }
        // The preference key doubles as the event name, and the server sees its key string.
        assertTrue(ChatEventUseCase(repository).submitEvent("chat-2", PreferenceKey.AudioOutgoingUIShown, meta).isSuccess)
        val event = server.triggers.events().single()
        assertEquals("chat-2", event.get("chat_id").asString)
        assertEquals(PreferenceKey.AudioOutgoingUIShown.key, event.get("event").asString)
        assertEquals(meta, event.get("meta"))
    }

    @Test
    fun statusIsUpdated() {
        assertTrue(SettingsUseCase(repository).updateStatus(false).isSuccess)
        // The server holds the status under the settings repository's screen name.
        assertEquals(false, server.triggers.status(SettingsRepository.getInstance().screenName))
    }

    @Test
    fun signedInVisitorIsFetched() = runBlocking {
        // The visitor is registered with a token made from the server's secret first. Only then
        // does fetchVisitor find it, while an unknown id gets 404.
        assertTrue(AuthManager.authenticateBlocking(SalesIQJWTAuth(Host.jwt("visitor-7", "flow-secret")), AuthenticationType.Register).isSuccess)
        val lookup = VisitorLookupUseCase(repository)
        assertEquals("visitor-7", lookup.fetchVisitor("visitor-7").data?.get("user_id")?.asString)
        assertEquals(404, code(lookup.fetchVisitor("visitor-8")))
    }
}
