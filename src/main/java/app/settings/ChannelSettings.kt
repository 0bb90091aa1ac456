package app.settings

import app.network.JsonHelper
import app.preferences.ChatPreferences
import app.repository.SettingsRepository
import app.session.ChatSession
import app.settings.flags.PreferenceFlag
import com.google.gson.JsonObject
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The channel's settings, asked from the server as the visitor's session starts (AuthenticateUseCase)
 * and kept where the chat screen and its stores read them: each under its key in the chat preferences
 * (a flag as a boolean, a text as text, the departments and the channel as JSON), the form the session
 * runs in the chat session.
 */
object ChannelSettings {
    interface SettingsApi {
        @GET("visitor/v2/{screen}/settings")
        fun getSettings(@Path("screen") screen: String): Call<JsonObject>
    }

    /** The settings the server's answer names as the chat preferences keep them. */
    private val KEYS = listOf(
        "departments", ChatPreferences.KEY_CHANNEL, ChatPreferences.KEY_APP_ID, "chat_waiting_time",
        "chat_consent_config", "chat_consent_content", "chat_consent_positive_button", "chat_consent_negative_button",
        "chat_consent_policy_url", "google_translate_consent_config", "google_translate_consent_policy_url",
        "is_chat_enabled", "is_chat_operators_online", "is_call_operators_online", "is_file_sharing_enabled",
        "is_voice_message_enabled", "is_multiple_chats_disabled", "is_credit_card_masking_enabled",
        "is_campaign_suggestions_subscribed", ChatSession.KEY_EDIT_ENABLED, ChatSession.KEY_DELETE_ENABLED,
        ChatSession.KEY_READ_ENABLED, ChatSession.KEY_READ_RECEIPT_ENABLED
    ) + PreferenceFlag.entries.map { it.key }

    /** Asks the server (GET visitor/v2/{screen}/settings) and keeps what it gives; blocks, so call it off the main thread. */
    @JvmStatic
    fun sync() {
        val application = MobilistenInitProvider.e() ?: return
        val data = runCatching {
            JsonHelper.getRetrofit().create(SettingsApi::class.java).getSettings(SettingsRepository.getInstance().screenName).execute()
        }.onFailure { LiveChatUtil.log(it) }.getOrNull()?.takeIf { it.isSuccessful }?.body()?.getAsJsonObject("data") ?: return
        val preferences = ChatPreferences.getInstance(application)
        KEYS.forEach { key ->
            val value = data.get(key)?.takeIf { !it.isJsonNull } ?: return@forEach
            when {
                value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> preferences.putBoolean(key, value.asBoolean)
                value.isJsonPrimitive -> preferences.putString(key, value.asString)
                else -> preferences.putString(key, value.toString())
            }
        }
        data.get(ChatSession.KEY_FORM_ID)?.takeIf { !it.isJsonNull }?.let { ChatSession.getInstance(application).setFormId(it.asString) }
    }
}
