package app.chat.transcript

import app.network.JsonHelper
import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.ui.view.StringUtils
import network.ApiClient

/**
 * Requests about one conversation ([conversationId], the server's id of the chat) made off the main
 * thread: [send] mails the conversation's transcript to the visitor, [execute] shows the operator the
 * text the visitor is typing.
 */
class TranscriptRequest private constructor(
    private val conversationId: String?,
    private val toVisitorEmail: Boolean,
    private val text: String?,
    private val sessionId: String?,
    private val chatId: String?,
) {
    /** The transcript request: mailed to the visitor's own address when [toVisitorEmail]. */
    constructor(conversationId: String?, toVisitorEmail: Boolean) : this(conversationId, toVisitorEmail, null, null, null)

    /** The typing preview: [text] as typed so far in the chat [chatId] of the session [sessionId]. */
    constructor(conversationId: String?, text: String?, sessionId: String?, chatId: String?) :
        this(conversationId, false, text, sessionId, chatId)

    /** Mails the transcript; nothing is sent without a conversation or a known visitor address. */
    fun send() {
        val application = MobilistenInitProvider.e() ?: return
        val email = ChatPreferences.getInstance(application).getVisitorEmail()
        if (conversationId == null || !toVisitorEmail || email.isNullOrEmpty()) {
            LiveChatUtil.log("TranscriptRequest | no conversation or visitor email")
            return
        }
        val chat = LiveChatUtil.getChatWithAnyId(conversationId)
        EmailExportTask(chat?.chid, conversationId, arrayListOf(email), null).start()
    }

    /** Posts the typed text as the chat's "typing" event. */
    fun execute() {
        val conversationId = conversationId ?: return
        Thread {
            try {
                val connection = ApiClient.openConnection(
                    JsonHelper.formatUrl("visitor/v2/%1\$s/conversations/%2\$s/events", LiveChatUtil.getScreenName(), conversationId)
                )
                try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                val body = mapOf("event" to "typing", "text" to (text ?: ""), "sid" to sessionId, "chid" to chatId)
                connection.outputStream.use { StringUtils.writeMap(it, body) }
                val code = connection.responseCode
                if (code != 200) {
                    LiveChatUtil.log("TranscriptRequest | typing | " + StringUtils.readStream(connection.errorStream))
                }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }
        }.start()
    }
}
