/*
 * Wraps ChatFlowApi for the chat flow as a lazily created singleton. Each suspend method builds a
 * JSON body, switches to Dispatchers.IO and runs the Retrofit call synchronously through
 * callServer. The result comes back as a SalesIQResult, so refused calls and thrown exceptions
 * arrive as failed results rather than as exceptions. updateStatus is the only method that does
 * not switch threads itself.
 */
package app.chat.flow

import app.call.CallType
import app.media.CallMode
import app.network.JsonHelper
import app.preferences.PreferenceKey
import app.repository.SettingsRepository
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The chat flow's server calls: calls, chat events, the visitor's status and the visitor. */
class ChatRepository private constructor() {
    /**
     * The value is read from SettingsRepository on every access rather than stored, so each
     * request uses the screen name current at that moment.
     */
    private val screen: String
        get() = SettingsRepository.getInstance().screenName

    suspend fun updateAudioCallState(callId: String, operName: String, callType: CallMode): SalesIQResult<Unit> =
        withContext(Dispatchers.IO) {
            val body = JsonObject().apply {
                addProperty("operator_name", operName)
                addProperty("mode", callType.value)
            }
            // The reader ignores the answer's data, so a successful call yields Unit.
            callServer({ api().updateAudioCallState(screen, callId, body).execute() }) { }
        }

    suspend fun sendCallInvitation(chatId: String, operName: String, callType: CallType): SalesIQResult<MediaResponse> =
        withContext(Dispatchers.IO) {
            val body = JsonObject().apply {
                addProperty("operator_name", operName)
                addProperty("type", callType.value)
            }
            callServer({ api().sendCallInvitation(screen, chatId, body).execute() }) {
                // Only the answer's data object is parsed; when the answer has no data object, the
                // reader receives null.
                JsonHelper.getGson().fromJson(it, MediaResponse::class.java)
            }
        }

    suspend fun submitEvent(chatId: String, event: PreferenceKey, metaData: JsonObject?): SalesIQResult<Unit> =
        withContext(Dispatchers.IO) {
            val body = JsonObject().apply {
                addProperty("event", event.key)
                // A null metaData is stored as JSON null under "meta" rather than being left out.
                add("meta", metaData)
            }
            callServer({ api().submitEvent(screen, chatId, body).execute() }) { }
        }

    /** Blocks until the server has the visitor's status: call it off the main thread. */
    fun updateStatus(enabled: Boolean): SalesIQResult<Unit> =
        callServer({ api().updateStatus(screen, JsonObject().apply { addProperty("enabled", enabled) }).execute() }) { }

    suspend fun fetchVisitor(visitorId: String): SalesIQResult<JsonObject?> =
        withContext(Dispatchers.IO) { callServer({ api().fetchVisitor(screen, visitorId).execute() }) { it } }

    /**
     * A ChatFlowApi proxy is created from JsonHelper's Retrofit on every request.
     */
    private fun api(): ChatFlowApi = JsonHelper.getRetrofit().create(ChatFlowApi::class.java)

    companion object {
        @Volatile
        private var instance: ChatRepository? = null

        // This is double-checked locking: the @Volatile field lets the unlocked first read see a
        // fully built instance, and the synchronized block makes sure only one instance is
        // created.
        @JvmStatic
        fun getInstance(): ChatRepository =
            instance ?: synchronized(this) { instance ?: ChatRepository().also { instance = it } }
    }
}
