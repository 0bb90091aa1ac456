// Stand-in for the conversation kit's message model (outside SDK), written from its callers.
package zendesk.conversationkit.android.model

import java.time.LocalDateTime
import model.MessageContentType
import model.MessageStatus

/**
 * One message of a conversation. h() is the id, c() the author, n() the status, e() the content,
 * o() the creation time; p() tells whether the given participant wrote it.
 */
data class Message(
    val id: String,
    val author: Author,
    val status: MessageStatus,
    val created: LocalDateTime,
    val received: LocalDateTime,
    val content: MessageContent,
    val quotedMessageId: String? = null,
    val quotedMessage: Message? = null,
) {
    fun h(): String = id

    fun c(): Author = author

    fun n(): MessageStatus = status

    fun e(): MessageContent = content

    fun o(): LocalDateTime = created

    fun p(participant: Participant): Boolean = author.userId == participant.userId
}

/**
 * f() is the id of the user who wrote the message.
 */
data class Author(
    val userId: String,
    val displayName: String = "",
    val avatarUrl: String? = null,
) {
    fun f(): String = userId
}

/**
 * What a message holds; a() is its type.
 */
sealed class MessageContent(val type: MessageContentType) {
    fun a(): MessageContentType = type

    /** payload goes with a quick reply's text. */
    data class Text(val text: String, val actions: List<MessageAction>? = null, val payload: String? = null) : MessageContent(MessageContentType.TEXT)

    data class Image(val mediaUrl: String, val text: String? = null) : MessageContent(MessageContentType.IMAGE)

    /** e() is the id of the form message this response answers; values are the fields as filled. */
    data class FormResponse(
        val quotedMessageId: String?,
        val text: String?,
        val values: Map<String, String> = emptyMap(),
    ) : MessageContent(MessageContentType.FORM_RESPONSE) {
        fun e(): String? = quotedMessageId
    }

    data class Form(val fields: List<String> = emptyList()) : MessageContent(MessageContentType.FORM)

    data class File(val name: String, val size: Long) : MessageContent(MessageContentType.FILE)

    data class Unsupported(val id: String) : MessageContent(MessageContentType.UNSUPPORTED)
}

/**
 * An action offered with a message; a reply sends its text back when tapped.
 */
sealed class MessageAction {
    data class Reply(val id: String, val text: String, val payload: String? = null) : MessageAction()
}
