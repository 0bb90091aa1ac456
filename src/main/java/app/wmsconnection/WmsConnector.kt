package app.wmsconnection

import app.network.JsonHelper
import app.preferences.ChatPreferences
import app.repository.SettingsRepository
import app.wms.WmsStatus
import com.google.gson.JsonObject
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Opens the realtime (WMS) connection: the server registers the visitor's connection and gives
 * the visitor's WMS id, the session id, the app id and the channel's waiting message, which are
 * kept in ChatPreferences. Once connected, WmsEventFeed brings the server's events, and the chat
 * screen is told ("wmsconnect": it resyncs its chat).
 */
object WmsConnector {
    interface WmsApi {
        @POST("visitor/v2/{screen}/wms/connect")
        suspend fun connect(@Path("screen") screen: String, @Body body: JsonObject): Response<JsonObject>
    }

    /** Connects; true when the server accepted the connection. */
    @JvmStatic
    suspend fun connect(): Boolean = withContext(Dispatchers.IO) {
        val application = MobilistenInitProvider.e() ?: return@withContext false
        val preferences = ChatPreferences.getInstance(application)
        val settings = SettingsRepository.getInstance()
        val body = JsonObject().apply {
            preferences.getVisitorWmsId()?.let { addProperty("visitor_id", it) }
            settings.userId?.let { addProperty("user_id", it) }
        }
        val data = runCatching { JsonHelper.getRetrofit().create(WmsApi::class.java).connect(settings.screenName, body) }
            .onFailure { LiveChatUtil.log(it) }
            .getOrNull()?.takeIf { it.isSuccessful }?.body()?.getAsJsonObject("data")
            ?: return@withContext false
        listOf(
            ChatPreferences.KEY_VISITOR_WMS_ID to "visitor_id",
            ChatPreferences.KEY_SESSION_ID to "session_id",
            ChatPreferences.KEY_APP_ID to "app_id",
            ChatPreferences.KEY_LSID to "lsid",
            ChatPreferences.KEY_WAITING_MESSAGE to "waiting_message"
        ).forEach { (key, name) ->
            data.get(name)?.takeIf { !it.isJsonNull }?.let { preferences.putString(key, it.asString) }
        }
        WmsStatus.setConnected(true)
        WmsEventFeed.start(application)
        WmsEventFeed.tell(application, "wmsconnect")
        true
    }
}
