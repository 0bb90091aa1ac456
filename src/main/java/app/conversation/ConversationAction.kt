/*
 * Defines the closed set of actions a conversation screen can dispatch, each carrying only the
 * data its handler needs; seven of the twelve name their target conversation by id.
 */
package app.conversation

import app.conversation.messages.ChatItem
import java.io.Serializable
import model.ActivityData

/**
 * Being sealed, this type lets a when over it be exhaustive without an else branch, so a new
 * subtype must be handled everywhere.
 */
internal sealed class ConversationAction {
    data class PersistComposerText(
        val conversationId: String,
        val composerText: String
    ) : ConversationAction()

    /**
     * Field-less actions are singletons, so they compare by identity.
     */
    object Retry : ConversationAction()

    object Close : ConversationAction()

    object Stop : ConversationAction()

    object Start : ConversationAction()

    object Clear : ConversationAction()

    /**
     * payload and metadata default to null, so a plain text send needs only the text and the
     * conversation id.
     */
    data class SendTextMessage(
        val textMessage: String,
        val payload: String? = null,
        val metadata: Map<String, Serializable>? = null,
        val conversationId: String
    ) : ConversationAction()

    data class ResendFailedMessage(
        val failedMessageContainer: ChatItem.MessageContainer,
        val conversationId: String
    ) : ConversationAction()

    data class LoadMoreMessages(
        val conversationId: String,
        val beforeTimestamp: Double,
    ) : ConversationAction()

    data class SendActivityData(
        val activityData: ActivityData,
        val conversationId: String
    ) : ConversationAction()

    data class SendFormResponse(
        val fields: List<*>,
        val formMessageContainer: ChatItem.MessageContainer,
        val conversationId: String
    ) : ConversationAction()

    data class UploadFiles(
        val uploads: List<*>,
        val conversationId: String
    ) : ConversationAction()
}
