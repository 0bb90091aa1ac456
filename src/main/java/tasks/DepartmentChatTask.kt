/*
 * Sends one join request on a worker thread and reports to a listener that is cleared afterwards.
 * Control goes from execute into run: a missing id fails at once. Otherwise a POST with the
 * visitor's realtime id and the department goes out, and a 2xx reply triggers a local refresh
 * broadcast. Every path ends in the finally block, so the listener hears onComplete after its
 * result and the connection is released.
 */
package tasks

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.transcript.ErrorParser
import app.chat.transcript.ExportListener
import app.network.JsonHelper
import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.ui.view.StringUtils
import network.ApiClient
import java.net.HttpURLConnection

/**
 * Joins the visitor's conversation [visitorId] (the server's conversation id, kept as the chat's
 * visitorid) of the chat [chatId] again, with its department [departmentId], on its own thread, as
 * the visitor's realtime id. The chat screen is told to refresh on success; [listener] gets the
 * result, then onComplete.
 */
class DepartmentChatTask(
    private val visitorId: String?,
    private val departmentId: String?,
    private val chatId: String?,
    private var listener: ExportListener?
) : Thread() {
    /**
     * Thread.start may be called only once, so a task object serves a single join, and a second
     * execute throws.
     */
    fun execute() = start()

    override fun run() {
        var connection: HttpURLConnection? = null
        try {
            // The early return still runs the finally block, so the listener gets onError(null,
            // -1, null) and then onComplete.
            if (chatId == null || visitorId == null) {
                listener?.onError(null, -1, null)
                return
            }
            connection = ApiClient.openConnection(
                JsonHelper.formatUrl("visitor/v2/%1\$s/conversations/%2\$s/join", LiveChatUtil.getScreenName(), visitorId)
            )
            connection.requestMethod = "POST"
            connection.doOutput = true
            val body = HashMap<String, Any?>()
            // Fields are added only when known, so the body may be an empty map.
            MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it).getVisitorWmsId() }?.let { body["visitor_id"] = it }
            departmentId?.let { body["department_id"] = it }
            connection.outputStream.use { StringUtils.writeMap(it, body) }
            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                MobilistenInitProvider.e()?.let { application ->
                    LocalBroadcastManager.getInstance(application).sendBroadcast(
                        Intent("receivelivechat").putExtra("message", "refreshchat").putExtra("chid", chatId)
                    )
                }
                listener?.onSuccess()
            } else {
                val responseBody = StringUtils.readStream(connection.errorStream)
                listener?.onError(chatId, ErrorParser.getErrorCode(responseBody), null)
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            listener?.onError(chatId, -1, null)
        } finally {
            connection?.disconnect()
            listener?.onComplete()
            // Clearing the listener drops this task's reference to it once the run is over.
            listener = null
        }
    }
}
