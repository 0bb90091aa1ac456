/*
 * Sends the visitor's message requests through a Retrofit interface and turns each HTTP answer
 * into a SalesIQResponse. Each public method first builds its arguments: query values, multipart
 * parts, or a JSON body. It then hands the request to call(), which moves to the IO dispatcher,
 * creates the service from JsonHelper's Retrofit and turns any thrown exception into a failed
 * response. Message lists arrive as a raw JSON element, which messages() reads into
 * MessageResponse objects. File parts wrap the file in FileUploadBody, so upload progress reaches
 * the caller's callback under the message id.
 */
package app.remote

import app.network.JsonHelper
import app.repository.SettingsRepository
import app.upload.FileUploadBody
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import upload.UploadFileType

/** The server's message requests: messages of a conversation, send (multipart, with progress), read, delete, form answers. */
class MessageApi {
    interface MessagesService {
        @GET("visitor/v2/{screen}/conversations/{conversation_id}/messages")
        suspend fun getMessages(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Query("limit") limit: Int?,
            @Query("from_time") fromTime: Long?,
            @Query("to_time") toTime: Long?,
            @Query("direction") direction: String?,
            @Query("message_id") messageId: String?
        ): Response<JsonObject>

        /**
         * The zldt value goes to the server as a query parameter just as it is given.
         */
        @GET("visitor/v2/{screen}/messages")
        suspend fun getMessagesByZldt(@Path("screen") screen: String, @Query("zldt") zldt: String): Response<JsonObject>

        /**
         * Retrofit adds each part of the list to the multipart body. Each part already carries its
         * own form name from part() or filePart().
         */
        @Multipart
        @POST("visitor/v2/{screen}/conversations/{conversation_id}/messages")
        suspend fun sendMessage(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Part parts: List<MultipartBody.Part>
        ): Response<JsonObject>

        /**
         * The batch endpoint takes the same kind of part list, grouped per message by
         * sendMessagesRequest.
         */
        @Multipart
        @POST("visitor/v2/{screen}/conversations/{conversation_id}/messages/batch")
        suspend fun sendMessages(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Part parts: List<MultipartBody.Part>
        ): Response<JsonObject>

        @POST("visitor/v2/{screen}/conversations/{conversation_id}/messages/{message_id}/read")
        suspend fun readMessage(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Path("message_id") messageId: String,
            @Body body: JsonObject
        ): Response<JsonObject>

        @DELETE("visitor/v2/{screen}/conversations/{conversation_id}/messages/{message_id}")
        suspend fun deleteMessage(
            @Path("screen") screen: String,
            @Path("conversation_id") conversationId: String,
            @Path("message_id") messageId: String
        ): Response<JsonObject>

        /**
         * Form answers are addressed by form id, not by conversation id.
         */
        @POST("visitor/v2/{screen}/forms/{form_id}/messages")
        suspend fun sendFormMessage(
            @Path("screen") screen: String,
            @Path("form_id") formId: String,
            @Body body: JsonObject
        ): Response<JsonObject>
    }

    /**
     * This is a getter, not a stored field: each read calls create on JsonHelper.getRetrofit()
     * again, so every call() builds its service from the Retrofit that JsonHelper gives at that
     * moment.
     */
    private val api: MessagesService
        get() = JsonHelper.getRetrofit().create(MessagesService::class.java)

    private val gson
        get() = JsonHelper.getGson()


    /**
     * The request runs as an extension on the service inside Dispatchers.IO. A network error, or
     * an exception inside SalesIQResponse.from, is caught and returned as SalesIQResponse.failed,
     * so callers check the response and need no try block. Methods with no typed answer pass a
     * null type.
     */
    private suspend fun <T> call(type: Class<T>?, request: suspend MessagesService.() -> Response<JsonObject>): SalesIQResponse<T> =
        withContext(Dispatchers.IO) {
            runCatching { SalesIQResponse.from(api.request(), gson, type) }.getOrElse { SalesIQResponse.failed(it) }
        }

    /** The answer's list of messages, read as MessageResponse. */
    private fun messages(response: SalesIQResponse<JsonElement>): SalesIQResponse<List<MessageResponse>> =
        SalesIQResponse(
            response.isSuccess,
            response.data?.takeIf { it.isJsonArray }?.asJsonArray?.map { gson.fromJson(it, MessageResponse::class.java) },
            response.error,
            response.moreDataAvailable,
            response.headers
        )

    /**
     * toString turns a JsonObject reply into its JSON text and a Boolean into "true" or "false".
     * part() removes null values before this is reached.
     */
    private fun text(value: Any?) = value.toString().toRequestBody("text/plain".toMediaType())

    /**
     * A null value gives no part, and listOfNotNull then drops the field from the request. For
     * example, isEdit false becomes null through takeIf, so no "edit" field is sent.
     */
    private fun part(name: String, value: Any?): MultipartBody.Part? =
        value?.let { MultipartBody.Part.createFormData(name, null, text(it)) }

    private fun filePart(name: String, file: File, fileName: String?, messageId: String, onProgress: (String, Int?) -> Unit): MultipartBody.Part {
        // The type is guessed from the file's extension, so "photo.jpg" gives image/jpeg. An
        // unknown extension falls back to application/octet-stream.
        val contentType = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        // A given fileName replaces the file's own name in the part header. FileUploadBody reports
        // progress under messageId, and that id and progress are forwarded to onProgress.
        return MultipartBody.Part.createFormData(name, fileName ?: file.name, FileUploadBody(file, messageId, contentType) { id, progress -> onProgress(id, progress) })
    }

    /**
     * The JsonElement type keeps the answer's data raw. messages() then reads it only if it is a
     * JSON array; any other data gives a null list with the success flag unchanged.
     */
    suspend fun getMessages(
        screenName: String,
        conversationId: String,
        limit: Int?,
        fromTime: Long?,
        toTime: Long?,
        direction: String?,
        messageId: String?
    ): SalesIQResponse<List<MessageResponse>> =
        messages(call(JsonElement::class.java) { getMessages(screenName, conversationId, limit, fromTime, toTime, direction, messageId) })

    /**
     * Takes the same raw-element path as getMessages, so a non-array answer gives a null list.
     */
    suspend fun getMessagesByZldt(screenName: String, zldt: String): SalesIQResponse<List<MessageResponse>> =
        messages(call(JsonElement::class.java) { getMessagesByZldt(screenName, zldt) })

    /** The conversation's messages from [fromTime] on, newest last (the messages changed on the server). */
    suspend fun fetchMessageHistory(
        visitorId: String,
        conversationId: String,
        limit: Int?,
        toTime: Long?,
        direction: String?,
        messageId: String?,
        fromTime: Long?
    ): SalesIQResponse<List<MessageResponse>> =
        getMessages(SettingsRepository.getInstance().screenName, conversationId, limit, fromTime, toTime, direction ?: "bottom", messageId)

    /** Sends one message: its text or reply as fields, its file as a part whose upload reports progress. */
    suspend fun sendMessage(
        screenName: String,
        conversationId: String?,
        messageId: String?,
        visitorId: String?,
        visitorName: String?,
        uniqueId: String?,
        text: String?,
        reply: JsonObject?,
        files: List<File>?,
        fileName: String?,
        uploadFileType: UploadFileType,
        attachmentType: String?,
        onProgress: (String, Int?) -> Unit,
        isEdit: Boolean,
        isReply: Boolean,
        isWmsFailedRetry: Boolean?
    ): SalesIQResponse<Unit> {
        // Without a conversation id or message id, no request is made and a failed response comes
        // back at once.
        if (conversationId == null || messageId == null) {
            return SalesIQResponse.failed(Throwable("conversationId and messageId must not be null for sendMessage()"))
        }
        // Fields are listed in a fixed order, and null ones are dropped. edit and reply_to are
        // sent only when true. wms_failed_retry is sent whenever it is not null, false included.
        // Every file becomes a part named "file" with the same fileName and messageId, so two
        // files sent with fileName "a.png" both go as a.png.
        val parts = listOfNotNull(
            part("message_id", messageId),
            part("visitor_id", visitorId),
            part("visitor_name", visitorName),
            part("unique_id", uniqueId),
            part("text", text),
            part("reply", reply),
            part("type", uploadFileType.name),
            part("attachment_type", attachmentType),
            part("edit", isEdit.takeIf { it }),
            part("reply_to", isReply.takeIf { it }),
            part("wms_failed_retry", isWmsFailedRetry)
        ) + files.orEmpty().map { filePart("file", it, fileName, messageId, onProgress) }
        // A null type means the response carries no parsed data, only success or failure.
        return call(null) { sendMessage(screenName, conversationId, parts) }
    }

    /** Sends messages as one request: the ids, and for each the file (or none), its name and type, in the same order. */
    suspend fun sendMessagesRequest(
        screenName: String,
        conversationId: String,
        messageIds: List<String>,
        visitorId: String?,
        deviceId: String?,
        files: List<File?>,
        fileNames: List<String>,
        types: List<String>,
        onProgress: (String, Int?) -> Unit
    ): SalesIQResponse<Unit> {
        // Visitor and device fields come first, then one group per message id, matched to files,
        // names and types by index. For ids [m1, m2] with files [f1, null], m1's group holds a
        // part named file_m1 and m2's holds only id, name and type. Lists shorter than messageIds
        // yield null through getOrNull, so those fields are left out.
        val parts = listOfNotNull(part("visitor_id", visitorId), part("device_id", deviceId)) +
            messageIds.mapIndexed { index, id ->
                listOfNotNull(
                    part("message_id", id),
                    part("file_name", fileNames.getOrNull(index)),
                    part("type", types.getOrNull(index)),
                    files.getOrNull(index)?.let { filePart("file_$id", it, fileNames.getOrNull(index)?.ifEmpty { null }, id, onProgress) }
                )
            }.flatten()
        return call(null) { sendMessages(screenName, conversationId, parts) }
    }

    suspend fun readMessage(screenName: String, conversationId: String, messageId: String): SalesIQResponse<Unit> =
        call(null) { readMessage(screenName, conversationId, messageId, JsonObject()) }

    /**
     * Like sendMessage, this checks for a null conversation id or message id before any request is
     * made.
     */
    suspend fun deleteMessage(screenName: String, conversationId: String?, messageId: String?): SalesIQResponse<Unit> {
        if (conversationId == null || messageId == null) {
            return SalesIQResponse.failed(Throwable("conversationId and messageId must not be null for delete message (DELETE)"))
        }
        return call(null) { deleteMessage(screenName, conversationId, messageId) }
    }

    /**
     * The visitor's answer (kept locally under [clientMessageId]) to the form's question; the server
     * answers with the next question.
     */
    suspend fun sendFormMessage(
        appId: String,
        formId: String,
        clientMessageId: String,
        text: String,
        visitorId: String?,
        respondedMessage: JsonObject?,
        completed: Boolean
    ): SalesIQResponse<JsonObject> = call(JsonObject::class.java) {
        // The screen name is read from SettingsRepository when the request runs, not taken as a
        // parameter as in the other methods.
        sendFormMessage(SettingsRepository.getInstance().screenName, formId, JsonObject().apply {
            addProperty("app_id", appId)
            addProperty("text", text)
            // visitor_id and responded_message are left out of the body when null. app_id, text
            // and completed are always sent.
            visitorId?.let { addProperty("visitor_id", it) }
            respondedMessage?.let { add("responded_message", it) }
            addProperty("completed", completed)
        })
    }
}
