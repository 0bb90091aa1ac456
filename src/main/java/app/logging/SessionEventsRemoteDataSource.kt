/*
 * Posts one session event as a JSON body to a per-screen endpoint on the IO dispatcher. Anything
 * thrown while creating the service or sending is caught and logged, so sendEvent returns
 * normally.
 */
package app.logging

import app.events.SessionEvent
import app.network.JsonHelper
import com.google.gson.JsonObject
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Sends session events to the server; a failed send is only logged. */
class SessionEventsRemoteDataSource {
    interface SessionEventsApi {
        @POST("visitor/v2/{screen}/sessionevents")
        suspend fun sendEvent(@Path("screen") screen: String, @Body body: JsonObject): Response<JsonObject>
    }

    suspend fun sendEvent(screenName: String, event: SessionEvent) {
        val body = JsonObject().apply {
            addProperty("event", event.name)
            addProperty("message", event.message)
            // stack_trace is left out of the body when the event has none, while message is always
            // added, even as a JSON null.
            event.stackTrace?.let { addProperty("stack_trace", it) }
        }
        withContext(Dispatchers.IO) {
            runCatching { JsonHelper.getRetrofit().create(SessionEventsApi::class.java).sendEvent(screenName, body) }
                .onFailure { LiveChatUtil.log(it) }
        }
    }
}
