package app.chat

import core.ConversationKitSettings
import model.Config
import zendesk.conversationkit.android.model.User

/**
 * What the kit may do: without a user it may only create or log in one; with a user it acts for
 * that user.
 */
sealed class AccessLevel {
    abstract val conversationKitSettings: ConversationKitSettings
    abstract val config: Config

    data class Default(
        override val conversationKitSettings: ConversationKitSettings,
        override val config: Config,
    ) : AccessLevel()

    data class UserAccess(
        override val conversationKitSettings: ConversationKitSettings,
        override val config: Config,
        val user: User,
        val clientId: String,
    ) : AccessLevel()
}

internal class AccessLevelBuilder {
    fun buildDefaultAccessLevel(conversationKitSettings: ConversationKitSettings, config: Config): AccessLevel =
        AccessLevel.Default(conversationKitSettings, config)

    fun buildAccessLevel(
        conversationKitSettings: ConversationKitSettings,
        config: Config,
        user: User,
        clientId: String
    ): AccessLevel = AccessLevel.UserAccess(conversationKitSettings, config, user, clientId)
}
