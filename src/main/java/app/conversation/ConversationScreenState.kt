/*
 * Holds, as one immutable data class with defaults for every field, what the conversation screen
 * displays: theme, header text, message log, composer state, connection status, forms, typing user
 * and flags. Changes are made by building a new instance, typically with the generated copy().
 */
package app.conversation

import android.view.View
import app.conversation.messages.ChatItem
import core.ConnectionState
import settings.model.ColorTheme
import app.conversation.messages.LoadMoreStatus
import app.conversation.messages.TypingUser
import zendesk.conversationkit.android.model.Conversation

data class ConversationScreenState(
    val colorTheme: ColorTheme? = null,
    val title: String = "",
    val description: String = "",
    val toolbarImageUrl: String = "",
    val messageLog: List<ChatItem> = listOf(),
    val conversation: Conversation? = null,
    val error: Throwable? = null,
    val blockChatInput: Boolean = false,
    val messageComposerVisibility: Int = View.VISIBLE,
    val connectionStatus: ConnectionState? = null,
    val gallerySupported: Boolean = true,
    val cameraSupported: Boolean = true,
    val composerText: String = "",
    val mapOfDisplayedForms: Map<String, FormDisplayInfo> = LinkedHashMap(),
    val typingUser: TypingUser = TypingUser.Default,
    val initialText: String = "",
    val showDeniedPermission: Boolean = false,
    val loadMoreStatus: LoadMoreStatus? = null,
    val shouldAnnounceMessage: Boolean = false,
    val isStartedFromNotification: Boolean = false,
    val isAttachmentsEnabled: Boolean = false,
)
