/*
 * Lists the follow-up actions as a closed set. Two data objects need no input, and the rest carry
 * what their action needs: a user, a conversation id, a locale, a push token, a JWT or a message.
 */
package app.chat

import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.User

/**
 * An action a reduce step asks the kit to run next.
 */
sealed class FollowUpAction {
    data object SyncConversations : FollowUpAction()
    data object StartRealtime : FollowUpAction()
    data class SetUser(val user: User) : FollowUpAction()
    data class SelectConversation(val conversationId: String) : FollowUpAction()
    data class SetDeviceLocale(val locale: String) : FollowUpAction()
    data class RegisterPushToken(val pushToken: String) : FollowUpAction()
    data class Authenticate(val jwt: String) : FollowUpAction()
    data class TrackMessage(val message: Message, val conversationId: String) : FollowUpAction()
    /**
     * Unlike TrackMessage, this one carries only metadata, which may be null, and no message.
     */
    data class TrackMessageWithMetadata(val metadata: Map<String, Any>?, val conversationId: String) : FollowUpAction()
}
