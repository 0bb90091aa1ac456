// Stand-in for the conversation kit's client (outside SDK), written from its callers.
package core

import com.google.gson.Gson
import java.io.IOException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import model.ActivityData
import model.ActivityEvent
import model.MessageStatus
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import zendesk.android.settings.internal.model.SettingsDto
import zendesk.conversationkit.android.model.Author
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.ConversationsPage
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageAction
import zendesk.conversationkit.android.model.MessageContent
import zendesk.conversationkit.android.model.Participant

/**
 * The kit for one integration; it keeps the conversation fields that go with the user's next
 * conversation and asks the server at the settings' base URL for settings, conversations and
 * their messages, and sends the user's activity, messages and files; it polls the server for what
 * an agent does in a conversation.
 */
class ConversationKit(val settings: ConversationKitSettings) {
    private val fieldsUpdater = FieldsUpdater()
    private val client = OkHttpClient()
    private val gson = Gson()
    private val eventsFrom = ConcurrentHashMap<String, Int>()
    private val integrationUrl get() = "${settings.baseUrl.trimEnd('/')}/v1/integrations/${settings.integrationId}"

    fun fieldsUpdater(): FieldsUpdater = fieldsUpdater

    /** Success holds the integration's [SettingsDto]. */
    suspend fun getSettings(): ActionResult = call(Request.Builder().url("$integrationUrl/settings").build()) {
        gson.fromJson(it, SettingsDto::class.java)
    }

    /** Success holds the [ConversationsPage] that starts at the offset. */
    suspend fun getConversations(offset: Int, limit: Int): ActionResult =
        call(Request.Builder().url("$integrationUrl/conversations?offset=$offset&limit=$limit").build()) { body ->
            val page = gson.fromJson(body, PageDto::class.java)
            ConversationsPage(page.conversations.orEmpty().map { it.toConversation() }, page.hasMore)
        }

    /** Success holds the [Conversation] with its messages; its events are polled from the server's index given with it. */
    suspend fun getConversation(conversationId: String): ActionResult =
        call(Request.Builder().url("$integrationUrl/conversations/$conversationId").build()) {
            gson.fromJson(it, ConversationDto::class.java).also { dto -> eventsFrom[conversationId] = dto.events }.toConversation()
        }

    /** Success holds the activity data that the server took. */
    suspend fun sendActivityData(conversationId: String, activityData: ActivityData): ActionResult {
        val type = when (activityData) {
            ActivityData.TYPING_START -> "typing:start"
            ActivityData.TYPING_STOP -> "typing:stop"
        }
        val body = gson.toJson(mapOf("type" to type)).toRequestBody(JSON)
        return call(Request.Builder().url("$integrationUrl/conversations/$conversationId/activity").post(body).build()) {
            activityData
        }
    }

    /** Success holds the message as the server kept it. */
    suspend fun sendMessage(conversationId: String, message: Message, metadata: Map<String, Any>?): ActionResult {
        val content = when (val given = message.content) {
            is MessageContent.Text -> mapOf("type" to "text", "text" to given.text, "payload" to given.payload)
            is MessageContent.FormResponse ->
                mapOf("type" to "formResponse", "quotedMessageId" to given.quotedMessageId, "text" to given.text, "values" to given.values)
            else -> return ActionResult.Failure(ErrorReason.Unknown)
        }
        val json = gson.toJson(mapOf("id" to message.id, "author" to mapOf("userId" to message.author.userId), "content" to content, "metadata" to metadata))
        return call(post("$integrationUrl/conversations/$conversationId/messages", json.toRequestBody(JSON))) {
            gson.fromJson(it, MessageDto::class.java).toMessage()
        }
    }

    /** Success holds the file's message as the server kept it. */
    suspend fun uploadFile(conversationId: String, userId: String, name: String, bytes: ByteArray): ActionResult {
        val url = "$integrationUrl/conversations/$conversationId/files".toHttpUrl().newBuilder()
            .addQueryParameter("name", name).addQueryParameter("userId", userId).build().toString()
        return call(post(url, bytes.toRequestBody())) { gson.fromJson(it, MessageDto::class.java).toMessage() }
    }

    /** Success holds the conversation with the page of messages before the time (epoch millis) put first. */
    suspend fun loadMoreMessages(conversation: Conversation, beforeTimestamp: Double): ActionResult =
        call(Request.Builder().url("$integrationUrl/conversations/${conversation.i()}/messages?before=${beforeTimestamp.toLong()}").build()) {
            val page = gson.fromJson(it, ConversationDto::class.java)
            conversation.copy(messages = page.messages.orEmpty().map { message -> message.toMessage() } + conversation.k(), hasPrevious = page.hasPrevious)
        }

    /** Success holds the new [Conversation]. */
    suspend fun createConversation(): ActionResult = call(post("$integrationUrl/conversations", "{}".toRequestBody(JSON))) {
        gson.fromJson(it, ConversationDto::class.java).toConversation()
    }

    /** The agent's messages ([Message]) and typing ([ActivityEvent]) since the conversation was loaded, polled every half second. */
    fun events(conversationId: String): Flow<Any> = flow {
        var next = eventsFrom[conversationId] ?: 0
        while (true) {
            val url = "$integrationUrl/conversations/$conversationId/events?after=$next"
            val page = (call(Request.Builder().url(url).build()) { gson.fromJson(it, EventsDto::class.java) } as? ActionResult.Success)?.value as? EventsDto
            page?.events.orEmpty().forEach { event ->
                emit(event.message?.toMessage() ?: ActivityEvent(conversationId,
                    if (event.type == "typing:start") ActivityData.TYPING_START else ActivityData.TYPING_STOP, event.userName))
            }
            next = page?.next ?: next
            delay(500)
        }
    }

    private fun post(url: String, body: okhttp3.RequestBody) = Request.Builder().url(url).post(body).build()

    private suspend fun call(request: Request, parse: (String) -> Any?): ActionResult = withContext(Dispatchers.IO) {
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string()
                if (response.isSuccessful && body != null) {
                    ActionResult.Success(parse(body))
                } else {
                    ActionResult.Failure(ErrorReason.Unknown)
                }
            }
        } catch (e: IOException) {
            ActionResult.Failure(ErrorReason.Unknown)
        }
    }

    private class EventsDto(val events: List<EventDto>?, val next: Int)

    private class EventDto(val type: String, val message: MessageDto?, val userName: String?)

    private class PageDto(val conversations: List<ConversationDto>?, val hasMore: Boolean)

    private class ConversationDto(
        val id: String,
        val displayName: String?,
        val iconUrl: String?,
        val participant: ParticipantDto?,
        val messages: List<MessageDto>?,
        val hasPrevious: Boolean,
        val events: Int,
    ) {
        fun toConversation() = Conversation(
            id = id,
            messages = messages.orEmpty().map { it.toMessage() },
            displayName = displayName,
            iconUrl = iconUrl,
            participant = participant?.let { Participant(it.id, it.userId, it.unreadCount) }
                ?: Participant(id = "", userId = ""),
            hasPrevious = hasPrevious,
        )
    }

    private class ParticipantDto(val id: String, val userId: String, val unreadCount: Int)

    private class MessageDto(
        val id: String,
        val author: AuthorDto,
        val status: String?,
        val created: Long,
        val received: Long?,
        val content: ContentDto,
        val quotedMessageId: String?,
    ) {
        fun toMessage() = Message(
            id = id,
            author = Author(author.userId, author.displayName.orEmpty(), author.avatarUrl),
            status = status?.let { MessageStatus.valueOf(it.uppercase()) } ?: MessageStatus.SENT,
            created = created.toDateTime(),
            received = (received ?: created).toDateTime(),
            content = content.toContent(id),
            quotedMessageId = quotedMessageId,
        )
    }

    private class AuthorDto(val userId: String, val displayName: String?, val avatarUrl: String?)

    private class ContentDto(
        val type: String,
        val text: String?,
        val mediaUrl: String?,
        val quotedMessageId: String?,
        val actions: List<ActionDto>?,
        val payload: String?,
        val fields: List<String>?,
        val values: Map<String, String>?,
        val name: String?,
        val size: Long,
    ) {
        fun toContent(messageId: String): MessageContent = when (type) {
            "text" -> MessageContent.Text(text.orEmpty(), actions?.filter { it.type == "reply" }?.map { MessageAction.Reply(it.id, it.text, it.payload) }, payload)
            "image" -> MessageContent.Image(mediaUrl.orEmpty(), text)
            "formResponse" -> MessageContent.FormResponse(quotedMessageId, text, values.orEmpty())
            "form" -> MessageContent.Form(fields.orEmpty())
            "file" -> MessageContent.File(name.orEmpty(), size)
            else -> MessageContent.Unsupported(messageId)
        }
    }

    private class ActionDto(val id: String, val type: String, val text: String, val payload: String?)
}

private val JSON = "application/json".toMediaType()

private fun Long.toDateTime(): LocalDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneId.systemDefault())

/**
 * Holds the conversation fields; an update replaces the values of the ids it names and keeps the
 * others.
 */
class FieldsUpdater {
    private val values = LinkedHashMap<String, Any>()

    val fields: Map<String, Any>
        get() = values.toMap()

    fun update(fields: Map<String, Any>) {
        values.putAll(fields)
    }
}
