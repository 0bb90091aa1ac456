package helpers

import scopes.AppScopes

/** What the conversations repository is doing now, as the chat screen asks it. */
object ConversationHelper {
    /** Whether a conversation is being opened or synced (the repository holds its conversation lock). */
    @JvmStatic
    fun isSyncInProgress(): Boolean = AppScopes.Locks.conversationMutex().isLocked
}
