package app.wmsconnection

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.mappers.toMessageEntities
import app.network.JsonHelper
import app.preferences.ChatPreferences
import app.preferences2.ChatWindowState
import app.repository.MessagesRepository
import app.repository.SettingsRepository
import app.wms.WmsStatus
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import core.ConnectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import scopes.AppScopes

/**
 * The realtime (WMS) events while the connection is up: a long poll asks the server for the
 * visitor's events, one request after another. Each event is written to the stores it changes
 * (the conversations table, the messages store) and handed to the chat screen as the
 * "receivelivechat" broadcast its receiver passes to ChatEventCoroutine. A failed poll means the
 * connection is down: WmsStatus turns false, the screen is told ("wms_status_change": it shows the
 * reconnect bar); a drop with no network connects again once the device has one and tells the
 * screen ("networkstatus"). Each connect starts the feed again.
 */
object WmsEventFeed {
    interface PollApi {
        @GET("visitor/v2/{screen}/wms/poll")
        suspend fun poll(@Path("screen") screen: String, @Query("visitor_id") visitorId: String): Response<JsonObject>
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var feed: Job? = null

    /** Starts polling for the connected visitor, in place of any earlier feed. */
    @JvmStatic
    @Synchronized
    fun start(application: Application) {
        feed?.cancel()
        val api = JsonHelper.getRetrofit().create(PollApi::class.java)
        val screen = SettingsRepository.getInstance().screenName
        val visitorId = ChatPreferences.getInstance(application).getVisitorWmsId() ?: return
        feed = scope.launch {
            while (isActive) {
                val events = runCatching { api.poll(screen, visitorId) }
                    .onFailure { LiveChatUtil.log(it) }
                    .getOrNull()?.takeIf { it.isSuccessful }?.body()?.getAsJsonArray("data")
                    ?: break
                events.forEach { event ->
                    runCatching { handle(application, event.asJsonObject) }.onFailure { LiveChatUtil.log(it) }
                }
            }
            if (isActive && feed === coroutineContext[Job]) dropped(application)
        }
    }

    private fun dropped(application: Application) {
        WmsStatus.setConnected(false)
        tell(application, "wms_status_change")
        // With a network now, the reconnect bar's tap connects again (a callback would fire at once and poll again at once).
        if (network.NetworkMonitor.isConnected()) return
        val connectivity = application.getSystemService(ConnectivityManager::class.java) ?: return
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connectivity.unregisterNetworkCallback(this)
                ConnectionManager.connect()
                tell(application, "networkstatus")
            }
        })
    }

    /** Stops the feed (the visitor is cleared): its end is no drop. */
    @JvmStatic
    @Synchronized
    fun stop() {
        feed?.cancel()
        feed = null
    }

    /** Tells the chat screen [message] (a "receivelivechat" broadcast without a chat). */
    @JvmStatic
    fun tell(application: Application, message: String) =
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("receivelivechat").putExtra("message", message))

    private suspend fun handle(application: Application, event: JsonObject) {
        val chat = LiveChatUtil.getChat(event.string("chat_id")) ?: return
        val intent = Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chat.chid)
        when (event.string("type")) {
            "message" -> {
                deliver(application, chat, event.getAsJsonObject("message"))
                return
            }
            "operator_joined" -> {
                val attender = event.getAsJsonObject("attender")
                chat.status = 2
                chat.attenderId = attender.string("id")
                chat.attenderName = attender.string("name")
                chat.attenderEmail = attender.string("email")
                ConversationProvider.syncConversation(chat)
                intent.putExtra("EndWaitingTimer", true)
                    .putExtra("show_connected_to_banner", true)
                    .putExtra("attender_name", chat.attenderName)
            }
            // The screen matches typing by the chat's WMS id.
            "typing" -> intent.putExtra("message", "ontyping").putExtra("chid", chat.rchatid)
                .putExtra("typing", event.get("typing")?.asBoolean == true)
            "title" -> {
                val preferences = ChatPreferences.getInstance(application)
                listOf("online_chat_title", "offline_chat_title").forEach { key ->
                    event.string(key)?.let { preferences.putString(key, it) } ?: preferences.remove(key)
                }
                intent.putExtra("message", "setTitle")
            }
            "chat_closed" -> {
                chat.status = 4
                chat.endTime = event.get("end_time")?.asLong
                ConversationProvider.syncConversation(chat)
                intent.putExtra("endchat", true)
            }
            "queue" -> {
                conversations(application).updateChatQueueDetails(
                    chat.chid ?: return, event.string("queue_position"), event.get("average_response_time")?.asLong
                )
                intent.putExtra("StartWaitingTimer", true)
            }
            // The timer's start and seconds are stored, where the screen's refresh reads them.
            "end_timer" -> {
                val start = event.get("start_time").asLong
                val seconds = event.get("seconds").asLong
                conversations(application).updateConversation(chat.visitorid, timerStartTime = start, timerEndTime = seconds)
                intent.putExtra("message", "chattimerstart")
                    .putExtra("endtimerstart", start.toString()).putExtra("endtimertime", seconds.toString())
            }
            // The screen hides the timer and restarts it from the stored fields, cleared here.
            "end_timer_stopped" -> {
                conversations(application).updateConversation(chat.visitorid, timerStartTime = 0, timerEndTime = 0)
                intent.putExtra("message", "endchattimer").putExtra("chat_id", chat.chid)
            }
            // The channel's operators went on or off line (every department with them): the screen's status line follows.
            "app_status" -> {
                val online = event.get("online").asBoolean
                val preferences = ChatPreferences.getInstance(application)
                preferences.putBoolean("is_chat_operators_online", online)
                preferences.getString("departments").data?.let { JsonParser.parseString(it).asJsonArray }?.let { departments ->
                    departments.forEach { it.asJsonObject.addProperty("online", online) }
                    preferences.putString("departments", departments.toString())
                }
                intent.putExtra("message", "appstatus")
            }
            // The chat is translated from the visitor's language: the screen tells the visitor (and asks consent).
            "translated" -> intent.putExtra("istranslated", true).putExtra("lang", event.string("lang"))
            else -> return
        }
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
    }

    /**
     * A message of the chat: the visitor's own one that the server confirms is marked sent (the
     * send waits for this), any other is stored and so shows on the screen.
     */
    private suspend fun deliver(application: Application, chat: SalesIQChat, json: JsonObject) {
        val repository = MessagesRepository.getInstance(application)
        val response = repository.getGson().fromJson(json, MessageResponse::class.java)
        val id = response.messageId ?: return
        val store = repository.getMessageRepository()
        AppScopes.MutexHolder.writeLock.withLock {
            val stored = store.getMessage(chat.convID, chat.chid, null, null, id).data
            if (stored != null) {
                store.updateMessageStatus(stored.chatId, id, Message.MessageStatus.Sent)
            } else {
                toMessageEntities(
                    listOf(response), application, chat, chat.convID, chat.visitorid, chat.chid, chat.visitid,
                    ChatPreferences.getInstance(application).getVisitorWmsId(), repository.getGson()
                )?.let { store.saveMessages(it) }
                countUnread(chat)
            }
        }
    }

    /** A message the chat screen does not show now counts up the chat's unread count, which the launcher's badge shows. */
    private fun countUnread(chat: SalesIQChat) {
        if (ChatWindowState.getOpenedChatId() == chat.chid) return
        chat.unreadCount++
        ConversationProvider.syncConversation(chat)
        LiveChatUtil.updateBadgeListener(chat.unreadCount)
    }

    /** The conversations table the events change. */
    private fun conversations(application: Application) = MessagesRepository.getInstance(application).getConversationsLocalDataSource()

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
}
