/*
 * Checks the ReducerResult that EffectReducer gives for single events: login results, connection
 * changes, re-authentication and refreshed users. Each test builds an event from fixed settings,
 * config and messages, reduces it, and compares the whole result or one part of it.
 */
package app.chat

import core.ActionResult
import core.ConnectionState
import core.ConversationKitSettings
import core.ErrorReason
import java.time.LocalDateTime
import java.util.Locale
import model.Config
import model.MessageStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.User

class EffectReducerTest {
    private val reducer = EffectReducer(EffectMapper(), AccessLevelBuilder())
    private val settings = ConversationKitSettings("integration-1", "http://127.0.0.1:1/")
    private val config = Config("app-1", "integration-1")
    private val time = LocalDateTime.of(2024, 1, 1, 9, 0)

    /**
     * Sent text messages whose text is their id and whose two time arguments are equal, so the
     * messages differ only by id.
     */
    private fun message(id: String) = Message(id, Author("u1"), MessageStatus.SENT, time, time, MessageContent.Text(id))

    @Test
    fun loginGivesUserAccessAndSyncsConversations() {
        val user = User("u1", conversations = listOf(Conversation("c1")))
        // A successful login gives a user access level with the same settings, config, user and
        // client id. It asks for a conversation sync and ends with the same result.
        val login = ConversationEvent.LoginUserResult(settings, config, ActionResult.Success(user), "client-1")
        assertEquals(
            ReducerResult.Ends(
                accessLevel = AccessLevel.UserAccess(settings, config, user, "client-1"),
                supplementaryActions = listOf(FollowUpAction.SyncConversations),
                result = ActionResult.Success(user)
            ),
            reducer.reduce(login)
        )
        // A failed login ends with only the failure: no access level and no follow-up actions.
        val failure = ActionResult.Failure(ErrorReason.Unknown)
        assertEquals(
            ReducerResult.Ends(result = failure),
            reducer.reduce(ConversationEvent.LoginUserResult(settings, config, failure, "client-1"))
        )
    }

    @Test
    fun lostConnectionIsPublishedAndReconnectSyncs() {
        // Losing the network only publishes the new status. Regaining it publishes the status and
        // continues with a sync.
        assertEquals(
            ReducerResult.Ends(events = listOf(ConversationEvent.Public.ConnectionStatusChanged(ConnectionState.DISCONNECTED))),
            reducer.reduce(ConversationEvent.NetworkConnectionChanged(ConnectionState.DISCONNECTED))
        )
        assertEquals(
            ReducerResult.Continues(
                events = listOf(ConversationEvent.Public.ConnectionStatusChanged(ConnectionState.CONNECTED)),
                followingAction = FollowUpAction.SyncConversations
            ),
            reducer.reduce(ConversationEvent.NetworkConnectionChanged(ConnectionState.CONNECTED))
        )
        // The cast throws unless a realtime connection gives a Continues result.
        assertEquals(
            FollowUpAction.StartRealtime,
            (reducer.reduce(ConversationEvent.RealtimeConnectionChanged(ConnectionState.CONNECTED_REALTIME)) as ReducerResult.Continues).followingAction
        )
    }

    @Test
    fun reAuthenticationAsksToAuthenticateWithTheNewToken() {
        // Ends with only an Authenticate action that carries the new token.
        assertEquals(
            ReducerResult.Ends(supplementaryActions = listOf(FollowUpAction.Authenticate("jwt-2"))),
            reducer.reduce(ConversationEvent.ReAuthenticateUser("jwt-2"))
        )
    }

    @Test
    fun refreshedUserSelectsItsFirstConversationWhenTheLatestMessageChanged() {
        val persisted = Conversation("c1", isDefault = true, messages = listOf(message("m1")))
        // The refreshed conversation has one more message than the persisted one, so its latest
        // message changed.
        val refreshed = Conversation("c1", isDefault = true, messages = listOf(message("m1"), message("m2")))
        // The user's locale is the device's, so no locale action is expected next to the
        // selection.
        val locale = Locale.getDefault().toLanguageTag()
        val user = User("u1", conversations = listOf(refreshed), locale = locale)
        val result = reducer.reduce(ConversationEvent.RefreshUserResult(ActionResult.Success(user), persisted))
        assertEquals(listOf(FollowUpAction.SelectConversation("c1")), result.supplementaryActions)
        assertEquals(listOf(ConversationEvent.Public.UserUpdated(user)), result.events)

        // The messages are the same as persisted, but the locale differs from the device's, so the
        // only action sets the device locale.
        val unchanged = User("u1", conversations = listOf(persisted), locale = "xx-YY")
        assertEquals(
            listOf(FollowUpAction.SetDeviceLocale(locale)),
            reducer.reduce(ConversationEvent.RefreshUserResult(ActionResult.Success(unchanged), persisted)).supplementaryActions
        )
    }
}
