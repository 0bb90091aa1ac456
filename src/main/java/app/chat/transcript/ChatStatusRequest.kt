package app.chat.transcript

import app.chat.flow.ChatFlowApi
import app.network.JsonHelper
import com.google.gson.JsonObject
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Tells the server, as an event of the conversation [visitorId], whether the visitor allows the
 * chat to be translated from [language]. Runs on its own thread; failures are only logged.
 */
class ChatStatusRequest(
    private val visitorId: String?,
    private val language: String?,
    private val consent: Boolean
) : Thread() {
    fun send() = start()

    override fun run() {
        val id = visitorId ?: return
        try {
            val body = JsonObject().apply {
                addProperty("type", "translation_consent")
                addProperty("language", language)
                addProperty("consent", consent)
            }
            val response = JsonHelper.getRetrofit().create(ChatFlowApi::class.java)
                .submitEvent(LiveChatUtil.getScreenName(), id, body).execute()
            LiveChatUtil.log("ChatStatusRequest | translation consent $consent | ${response.code()}")
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }
}
