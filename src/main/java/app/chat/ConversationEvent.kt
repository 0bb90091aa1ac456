package app.chat

import core.ActionResult
import core.ConnectionState
import core.ConversationKitSettings
import model.ActivityEvent
import model.Config
import model.VisitType
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * Every state change of a conversation session is reported as one of these subtypes; because the
 * hierarchy is sealed, a `when` over it can be exhaustive, so adding a subtype forces every such
 * `when` to handle it.
 */
sealed class ConversationEvent {

    /**
     * What a reduce step publishes to the kit's listeners, such as the conversation screen.
     */
    sealed class Public {
        data class ConnectionStatusChanged(val connectionStatus: ConnectionState) : Public()
        data class UserUpdated(val user: User) : Public()
        data class LogoutUserCompleted(val result: ActionResult) : Public()
        data object UserAccessRevoked : Public()
        data class ConversationUpdated(val conversation: Conversation) : Public()
        data class MessageReceived(val message: Message, val conversationId: String) : Public()
        data class MessageUpdated(val message: Message, val conversationId: String) : Public()
        data class ActivityEventReceived(val activityEvent: ActivityEvent) : Public()
        data class PushTokenUpdated(val pushToken: String) : Public()
    }

    /**
     * A singleton with no payload, so every use refers to the same instance and equality checks on
     * it need no fields.
     */
    object Idle : ConversationEvent()

    /**
     * A singleton like the idle event; it carries no settings or config, so a handler cannot
     * recover session details from it.
     */
    object Shutdown : ConversationEvent()

    /**
     * Unlike the logout result, this also carries the outcome of the revocation, with the settings
     * and config in use at the time, so the handler can tell whether the revocation completed.
     */
    data class UserAccessRevoked(
        val conversationKitSettings: ConversationKitSettings,
        val config: Config,
        val result: ActionResult,
    ) : ConversationEvent()



    /**
     * Lets network and realtime connection events be read through one type, so code that only
     * needs the connection state can accept either event without checking which transport changed.
     */
    interface ConnectionStatusProvider {
        /**
         * Each implementer receives this through its constructor, so the value is fixed for the
         * lifetime of that event instance.
         */
        val connectionStatus: ConnectionState
    }

    /**
     * Carries the device network state, kept separate from the realtime state so a consumer can
     * tell which link changed even though both expose the same property.
     */
    data class NetworkConnectionChanged(
        override val connectionStatus: ConnectionState
    ) : ConversationEvent(), ConnectionStatusProvider

    /**
     * Carries the realtime connection state; it shares the shape of the network event but compares
     * unequal to it, since data class equality also requires the same class.
     */
    data class RealtimeConnectionChanged(
        override val connectionStatus: ConnectionState
    ) : ConversationEvent(), ConnectionStatusProvider

    /**
     * Result of a user creation attempt.
     *
     * @property conversationKitSettings The conversational settings being used
     * @property config The configuration used for user creation
     * @property result The result of the user creation attempt (Success or Failure)
     * @property clientId Unique id for this user
     * @property pendingPushToken Push token that may have been deferred prior to user creation completing
     */
    data class CreateUserResult(
        val conversationKitSettings: ConversationKitSettings,
        val config: Config,
        val result: ActionResult,
        val clientId: String,
        val pendingPushToken: String? = null,
    ) : ConversationEvent()

    /**
     * Result of a user login attempt.
     *
     * @property conversationKitSettings The conversational settings being used
     * @property config The configuration being used
     * @property result The result of the login attempt (Success or Failure)
     * @property clientId Unique id for this user
     */
    data class LoginUserResult(
        val conversationKitSettings: ConversationKitSettings,
        val config: Config,
        val result: ActionResult,
        val clientId: String,
    ) : ConversationEvent()

    /**
     * Result of a login attempt while a user is already logged in.
     *
     * @property result The result of the login attempt
     */
    data class AlreadyLoggedInResult(
        val result: ActionResult,
    ) : ConversationEvent()



    /**
     * Result of a logout attempt.
     *
     * @property conversationKitSettings The conversational settings being used
     * @property config The configuration being used
     * @property result The result of the logout attempt (Success or Failure)
     */
    data class LogoutUserResult(
        val conversationKitSettings: ConversationKitSettings,
        val config: Config,
        val result: ActionResult,
    ) : ConversationEvent()

    /**
     * Result of looking up a persisted user.
     *
     * @property user The previously persisted user, null if no persisted user found
     * @property conversationKitSettings The conversational settings being used
     * @property result The result of the attempt to retrieve persisted user information
     * @property clientId Unique id for this user
     */
    data class CheckForPersistedUserResult(
        val user: User?,
        val conversationKitSettings: ConversationKitSettings,
        val result: ActionResult.Success,
        val clientId: String,
    ) : ConversationEvent()

    /**
     * Result of an attempt to refresh user details.
     *
     * @property result The result of the refresh attempt (Success or Failure)
     * @property persistedConversation Persisted conversation of the user, may be null if none found
     */
    data class RefreshUserResult(
        val result: ActionResult,
        val persistedConversation: Conversation? = null,
    ) : ConversationEvent()

    /**
     * Result of creating a new conversation.
     * 
     * @property result The result of the create conversation attempt
     * @property user The current user state
     */
    data class CreateConversationResult(
        val result: ActionResult,
        val user: User
    ) : ConversationEvent()

    /**
     * Result of fetching a conversation.
     * 
     * @property result The result of the get conversation attempt
     * @property shouldRefresh Whether a refresh should follow
     */
    data class GetConversationResult(
        val result: ActionResult,
        val shouldRefresh: Boolean,
    ) : ConversationEvent()

    /**
     * Result of processing a proactive message referral.
     * 
     * @property result The result of the proactive message processing
     * @property shouldRefresh Whether a refresh should follow
     */
    data class ProactiveMessageReferral(
        val result: ActionResult,
        val shouldRefresh: Boolean,
    ) : ConversationEvent()

    /**
     * Result of a conversation refresh attempt.
     * 
     * @property result The result of the refresh conversation attempt
     */
    data class RefreshConversationResult(
        val result: ActionResult
    ) : ConversationEvent()

    /**
     * A message was received.
     * 
     * @property message The received message
     * @property conversationId The conversation ID
     * @property conversation The conversation object (nullable)
     */
    data class MessageReceived(
        val message: Message,
        val conversationId: String,
        val conversation: Conversation?
    ) : ConversationEvent()

    /**
     * Loading of older message history.
     *
     * @property result The result of the load attempt
     * @property conversationId The conversation ID
     * @property conversation The conversation object to which messages belong
     * @property beforeTimestamp The starting timestamp for the next history retrieval
     */
    data class LoadMoreMessages(
        val conversationId: String,
        val conversation: Conversation?,
        val beforeTimestamp: Double,
        val result: ActionResult,
    ) : ConversationEvent()

    /**
     * A message is ready to be sent.
     * 
     * @property message The message to be sent
     * @property conversationId The conversation ID where the message will be sent
     * @property conversation The conversation object (nullable)
     * @property shouldUpdateConversation Whether to update the conversation
     * @property metadata Optional metadata to be sent with the message
     */
    data class MessagePrepared(
        val message: Message,
        val conversationId: String,
        val conversation: Conversation?,
        val shouldUpdateConversation: Boolean,
        val metadata: Map<String, Any>?
    ) : ConversationEvent()

    /**
     * Result of a message sending attempt.
     * 
     * @property result The result of the message sending attempt
     * @property conversationId The conversation ID where the message was to be sent
     * @property message The message that was to be sent (nullable)
     * @property conversation The conversation object (nullable)
     */
    data class SendMessageResult(
        val result: ActionResult,
        val conversationId: String,
        val message: Message?,
        val conversation: Conversation?
    ) : ConversationEvent()

    /**
     * A push token is ready to be registered.
     * @property pushToken The push token to register
     */
    data class PushTokenPrepared(
        val pushToken: String,
    ) : ConversationEvent()

    /**
     * Result of a push token update.
     * 
     * @property result The result of the push token update attempt
     * @property pushToken The push token that was being registered
     */
    data class PushTokenUpdateResult(
        val result: ActionResult,
        val pushToken: String
    ) : ConversationEvent()

    /**
     * An activity event was received.
     * 
     * @property activityEvent The received activity event
     * @property conversation The current conversation object (nullable)
     */
    data class ActivityEventReceived(
        val activityEvent: ActivityEvent,
        val conversation: Conversation?
    ) : ConversationEvent()

    /**
     * The persisted user was received from storage.
     * 
     * @property user The persisted user object
     */
    data class PersistedUserReceived(
        val user: User
    ) : ConversationEvent()

    /**
     * The visit type was determined.
     * 
     * @property visitType The determined visit type
     */
    data class GetVisitType(
        val visitType: VisitType
    ) : ConversationEvent()

    /**
     * Result of retrieving a proactive message.
     * 
     * @property result The result of the proactive message retrieval attempt
     */
    data class GetProactiveMessage(
        val result: ActionResult
    ) : ConversationEvent()

    /**
     * Holds only the new token; it carries no settings, config or client id, so those must already
     * be available wherever this event is handled.
     */
    data class ReAuthenticateUser(
        val jwt: String,
    ) : ConversationEvent()


     /**
      * Only the outcome is carried; any conversation that was added must be read from the result
      * itself.
      */
     data class ConversationAddedResult(
          val result: ActionResult
     ) : ConversationEvent()

     /**
      * Like the added event, this carries only the outcome, so handlers take any details from the
      * result.
      */
     data class ConversationRemovedResult(
          val result: ActionResult
     ) : ConversationEvent()

     /**
      * Reports the outcome of fetching the conversation list; any list that was fetched is reached
      * through the result, since no other field is present.
      */
     data class GetConversationsResult(
          val result: ActionResult
     ) : ConversationEvent()


}
