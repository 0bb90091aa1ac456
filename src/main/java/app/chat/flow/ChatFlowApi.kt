/*
 * Declares the Retrofit endpoints that ChatRepository and ChatStatusRequest call. Each method
 * returns a Call<JsonObject> that the caller executes synchronously, and every path starts with
 * the {screen} segment, which those callers fill with the screen name.
 */
package app.chat.flow

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The server's call, event, status and visitor endpoints, called through Retrofit. */
interface ChatFlowApi {
    @POST("visitor/v2/{screen}/calls/{call_id}/state")
    fun updateAudioCallState(@Path("screen") screen: String, @Path("call_id") callId: String, @Body body: JsonObject): Call<JsonObject>

    @POST("visitor/v2/{screen}/conversations/{chat_id}/calls")
    fun sendCallInvitation(@Path("screen") screen: String, @Path("chat_id") chatId: String, @Body body: JsonObject): Call<JsonObject>

    /**
     * Both ChatRepository.submitEvent and ChatStatusRequest post here; ChatStatusRequest passes
     * its visitorId as chat_id.
     */
    @POST("visitor/v2/{screen}/conversations/{chat_id}/events")
    fun submitEvent(@Path("screen") screen: String, @Path("chat_id") chatId: String, @Body body: JsonObject): Call<JsonObject>

    @POST("visitor/v2/{screen}/status")
    fun updateStatus(@Path("screen") screen: String, @Body body: JsonObject): Call<JsonObject>

    @GET("visitor/v2/{screen}/visitors/{visitor_id}")
    fun fetchVisitor(@Path("screen") screen: String, @Path("visitor_id") visitorId: String): Call<JsonObject>
}
