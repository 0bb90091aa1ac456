/*
 * Maps each ConversationEvent to zero or more public events through a when over its type.
 * Connection changes, received messages and activity pass straight through. Results of user and
 * conversation actions are published only when they succeeded with a value of the expected type.
 * Any event type not listed yields an empty list, so callers can emit every element without
 * checking.
 */
package app.chat

import app.chat.ConversationEvent.Public
import core.ActionResult
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * Turns an internal event into the public events it publishes; events with nothing to publish give
 * an empty list.
 */
internal class EffectMapper {

    /**
     * Create, login and refresh results share one path: a failure, or a success whose value is not
     * a User, gives no event.
     */
    fun map(effect: ConversationEvent): List<Public> = when (effect) {
        is ConversationEvent.NetworkConnectionChanged -> listOf(Public.ConnectionStatusChanged(effect.connectionStatus))
        is ConversationEvent.RealtimeConnectionChanged -> listOf(Public.ConnectionStatusChanged(effect.connectionStatus))
        is ConversationEvent.UserAccessRevoked -> listOf(Public.UserAccessRevoked)
        is ConversationEvent.CreateUserResult -> userUpdated(effect.result)
        is ConversationEvent.LoginUserResult -> userUpdated(effect.result)
        is ConversationEvent.RefreshUserResult -> userUpdated(effect.result)
        is ConversationEvent.PersistedUserReceived -> listOf(Public.UserUpdated(effect.user))
        is ConversationEvent.LogoutUserResult -> listOf(Public.LogoutUserCompleted(effect.result))
        is ConversationEvent.GetConversationResult -> conversationUpdated(effect.result)
        is ConversationEvent.RefreshConversationResult -> conversationUpdated(effect.result)
        is ConversationEvent.ProactiveMessageReferral -> conversationUpdated(effect.result)
        is ConversationEvent.LoadMoreMessages -> conversationUpdated(effect.result)
        is ConversationEvent.MessageReceived -> listOf(Public.MessageReceived(effect.message, effect.conversationId))
        is ConversationEvent.MessagePrepared -> listOf(Public.MessageUpdated(effect.message, effect.conversationId))
        is ConversationEvent.SendMessageResult -> {
            // A sent message comes back from the server as the result; a failed one is published
            // as it was prepared.
            val message = (effect.result as? ActionResult.Success)?.value as? Message ?: effect.message
            // The message is null when the send failed and no prepared message was kept; the list
            // is then empty.
            listOfNotNull(message?.let { Public.MessageUpdated(it, effect.conversationId) })
        }
        is ConversationEvent.ActivityEventReceived -> listOf(Public.ActivityEventReceived(effect.activityEvent))
        is ConversationEvent.PushTokenUpdateResult ->
            if (effect.result is ActionResult.Success) listOf(Public.PushTokenUpdated(effect.pushToken)) else emptyList()
        else -> emptyList()
    }

    /**
     * For example, a Success holding a User gives one UserUpdated; a Success holding something
     * else, or any failure, gives an empty list.
     */
    private fun userUpdated(result: ActionResult): List<Public> =
        listOfNotNull(((result as? ActionResult.Success)?.value as? User)?.let { Public.UserUpdated(it) })

    /**
     * Follows the same rule as userUpdated, keyed on Conversation, for get, refresh, proactive
     * referral and load-more results.
     */
    private fun conversationUpdated(result: ActionResult): List<Public> =
        listOfNotNull(((result as? ActionResult.Success)?.value as? Conversation)?.let { Public.ConversationUpdated(it) })
}
