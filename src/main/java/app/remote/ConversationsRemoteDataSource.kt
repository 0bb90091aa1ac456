/*
 * Sends the visitor's conversation requests to the chat server: open a conversation, join one,
 * leave a message, and end or leave one. Each public method packs its arguments into a JSON body
 * through body, then hands a request lambda to call. Call runs it on the IO dispatcher against a
 * Retrofit proxy made for that request and turns the answer into a SalesIQResponse. The class
 * keeps no state between requests, and it reads the server's base URL anew each time.
 */
package app.remote

import app.media.MediaType
import app.network.JsonHelper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.conversations.data.remote.entities.ConversationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The server's conversation requests: open, join, leave a message, end or leave. */
class ConversationsRemoteDataSource {
    /**
     * Paths are relative to the base URL from JsonHelper, and screen is the screen name in every
     * path. Each call answers with a raw JSON object that call parses.
     */
    interface ConversationsApi {
        @POST("visitor/v2/{screen}/conversations")
        suspend fun openConversation(@Path("screen") screen: String, @Body body: JsonObject): Response<JsonObject>

        @POST("visitor/v2/{screen}/conversations/{conversation_id}/join")
        suspend fun joinConversation(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Body body: JsonObject
        ): Response<JsonObject>

        @POST("visitor/v2/{screen}/conversations/leavemessage")
        suspend fun leaveMessage(@Path("screen") screen: String, @Body body: JsonObject): Response<JsonObject>

        /** The visitor ends the conversation ([action] "end") or leaves it ("leave"). */
        @POST("visitor/v2/{screen}/conversations/{conversation_id}/{action}")
        suspend fun endConversation(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Path("action") action: String,
            @Body body: JsonObject
        ): Response<JsonObject>
    }

    /**
     * A new proxy is made on each access, and JsonHelper rebuilds Retrofit when the base URL
     * setting has changed, so a new base URL applies from the next request.
     */
    private val api: ConversationsApi
        get() = JsonHelper.getRetrofit().create(ConversationsApi::class.java)

    private val gson
        get() = JsonHelper.getGson()

    /**
     * Parses the answer into type, or into no data when type is null, as for join and end. Any
     * exception from the request or the parsing becomes a failed response instead of reaching the
     * caller.
     */
    private suspend fun <T> call(type: Class<T>?, request: suspend ConversationsApi.() -> Response<JsonObject>): SalesIQResponse<T> =
        withContext(Dispatchers.IO) {
            runCatching { SalesIQResponse.from(api.request(), gson, type) }.getOrElse { SalesIQResponse.failed(it) }
        }

    /** A JSON object of the pairs whose value is not null. */
    private fun body(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        // Pairs keep their order in the object, and null values are left out, so the server sees
        // the field as absent. For example, visitor_id "v1" with a null department_id gives
        // {"visitor_id":"v1"}. Maps and other objects go through Gson, so custom_info becomes a
        // nested object.
        pairs.forEach { (name, value) ->
            when (value) {
                null -> Unit
                is JsonElement -> add(name, value)
                is String -> addProperty(name, value)
                is Number -> addProperty(name, value)
                is Boolean -> addProperty(name, value)
                else -> add(name, gson.toJsonTree(value))
            }
        }
    }

    /**
     * Booleans and the required ids are always sent, each nullable argument only when it is set,
     * and the media type as its value, chat or audio.
     */
    suspend fun openConversation(
        screenName: String,
        appId: String,
        visitorWmsId: String,
        question: String,
        acknowledgementKey: String,
        messageId: String,
        departmentId: String?,
        mediaType: MediaType,
        isLoggerEnabled: Boolean,
        conversationOpened: Boolean,
        suppressInitialMessages: Boolean,
        sessionId: String?,
        languageCode: String?,
        timeZone: String?,
        visitorName: String?,
        visitorEmail: String?,
        visitorPhone: String?,
        department: String?,
        topicId: String?,
        currentPage: String?,
        referrer: String?,
        source: String?,
        customInfo: Map<String, String>?,
        respondedMessage: JsonElement?,
        requestTime: Long?,
        visitorDetails: Map<String, String>?,
        isCampaignSuggestionsSubscribed: Boolean?,
        triggerId: String?,
        triggerMessage: JsonElement?,
        customSecretFields: JsonObject?
    ): SalesIQResponse<ConversationResponse> = call(ConversationResponse::class.java) {
        // The screen name goes in the path only, not in the body.
        openConversation(
            screenName, body(
                "app_id" to appId, "visitor_id" to visitorWmsId, "question" to question,
                "acknowledgement_key" to acknowledgementKey, "message_id" to messageId, "department_id" to departmentId,
                "media_type" to mediaType.value, "logger_enabled" to isLoggerEnabled, "conversation_opened" to conversationOpened,
                "suppress_initial_messages" to suppressInitialMessages, "session_id" to sessionId, "language" to languageCode,
                "timezone" to timeZone, "name" to visitorName, "email" to visitorEmail, "phone" to visitorPhone,
                "department" to department, "topic_id" to topicId, "current_page" to currentPage, "referrer" to referrer,
                "source" to source, "custom_info" to customInfo, "responded_message" to respondedMessage,
                "request_time" to requestTime, "visitor_details" to visitorDetails,
                "campaign_suggestions_subscribed" to isCampaignSuggestionsSubscribed, "trigger_id" to triggerId,
                "trigger_message" to triggerMessage, "custom_secret_fields" to customSecretFields
            )
        )
    }

    /**
     * Only success or failure matters here, because the answer carries no parsed data.
     */
    suspend fun joinConversation(screenName: String, conversationId: String?, sessionId: String, visitorWmsId: String): SalesIQResponse<Unit> =
        call(null) {
            joinConversation(screenName, conversationId.orEmpty(), body("session_id" to sessionId, "visitor_id" to visitorWmsId))
        }

    /** Ends the visitor's conversation, or leaves it when [leave]. */
    suspend fun endConversation(screenName: String, conversationId: String, visitorWmsId: String, leave: Boolean): SalesIQResponse<Unit> =
        call(null) {
            // With leave true the path ends in leave; otherwise it ends in end.
            endConversation(screenName, conversationId, if (leave) "leave" else "end", body("visitor_id" to visitorWmsId))
        }

    /**
     * Posts to the fixed leavemessage path, so no conversation id is needed. The answer parses as
     * an opened conversation, and a null media type is left out.
     */
    suspend fun leaveMessage(
        screenName: String,
        messageId: String,
        visitorWmsId: String,
        visitorName: String?,
        visitorEmail: String?,
        visitorPhone: String?,
        languageCode: String?,
        timeZone: String?,
        referrer: String?,
        source: String?,
        customInfo: Map<String, String>?,
        question: String?,
        departmentId: String?,
        acknowledgementKey: String?,
        mediaType: MediaType?,
        isCampaignSuggestionsSubscribed: Boolean?
    ): SalesIQResponse<ConversationResponse> = call(ConversationResponse::class.java) {
        leaveMessage(
            screenName, body(
                "message_id" to messageId, "visitor_id" to visitorWmsId, "name" to visitorName, "email" to visitorEmail,
                "phone" to visitorPhone, "language" to languageCode, "timezone" to timeZone, "referrer" to referrer,
                "source" to source, "custom_info" to customInfo, "question" to question, "department_id" to departmentId,
                "acknowledgement_key" to acknowledgementKey, "media_type" to mediaType?.value,
                "campaign_suggestions_subscribed" to isCampaignSuggestionsSubscribed
            )
        )
    }
}
