package app.session

import android.app.Application
import android.content.Context
import android.provider.Settings
import app.preferences.ChatPreferences
import app.preferences.PreferenceKey
import app.repository.SettingsRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.MobilistenInitProvider

/**
 * The visitor's session as the messages side reads it: screen name, visitor, the chat open now,
 * the form running and the message feature switches, kept in the chat preferences.
 */
class ChatSession private constructor(private val application: Application) {
    private val chatPreferences = ChatPreferences.getInstance(application)
    private val preferences = application.getSharedPreferences("siq_chat_session", Context.MODE_PRIVATE)

    /** The running form's context (its keys below) is kept in the chat preferences, where the chat side reads and clears it. */
    private val contextPreferences = application.getSharedPreferences(ChatPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE)

    private fun <T> result(block: () -> T): SalesIQResult<T> =
        runCatching(block).fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    fun getScreenName(): String? = SettingsRepository.getInstance().screenName.ifEmpty { null }

    fun getVisitorId(): String? = chatPreferences.getVisitorWmsId()

    fun getVisitorWmsId(): String? = chatPreferences.getVisitorWmsId()

    fun getVisitorName(): String? = chatPreferences.getVisitorName()

    /** The signed-in user, else the visitor. */
    fun getUserKey(): String? = SettingsRepository.getInstance().userId ?: getVisitorId()

    fun getAppId(): String? = chatPreferences.getAppId()

    fun getDeviceId(): String? = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

    /** The chat's last delivered messages token, with which all of the visitor's messages are synced. */
    fun getZldt(): String? = preferences.getString(KEY_ZLDT, null)

    fun getFormId(): String? = preferences.getString(KEY_FORM_ID, null)

    fun setFormId(id: String?) = preferences.edit().putString(KEY_FORM_ID, id).apply()

    /** The chat open on the screen. */
    var currentChatId: String?
        get() = preferences.getString(KEY_CURRENT_CHAT_ID, null)
        set(value) = preferences.edit().putString(KEY_CURRENT_CHAT_ID, value).apply()

    var currentConversationId: String?
        get() = preferences.getString(KEY_CURRENT_CONVERSATION_ID, null)
        set(value) = preferences.edit().putString(KEY_CURRENT_CONVERSATION_ID, value).apply()

    fun getChatId(): String? = currentChatId

    /** Empties the session's file (the chat open, the sync token, the form): a cleared visitor's. */
    fun clear() {
        preferences.edit().clear().apply()
    }

    // The channel's message features, as its settings stored them.
    fun isReadEnabled(): Boolean = chatPreferences.getBoolean(KEY_READ_ENABLED).data == true

    fun isEditEnabled(): Boolean = chatPreferences.getBoolean(KEY_EDIT_ENABLED).data == true

    fun isDeleteEnabled(): Boolean = chatPreferences.getBoolean(KEY_DELETE_ENABLED).data == true

    fun isReadReceiptEnabled(): Boolean = chatPreferences.getBoolean(KEY_READ_RECEIPT_ENABLED).data == true

    fun getBoolean(key: String): SalesIQResult<Boolean?> = result { if (contextPreferences.contains(key)) contextPreferences.getBoolean(key, false) else null }

    fun contains(key: String): SalesIQResult<Boolean> = result { contextPreferences.contains(key) }

    fun getString(key: PreferenceKey, defaultValue: String?): SalesIQResult<String?> = result { contextPreferences.getString(key.key, defaultValue) }

    /** A text or a set of texts kept under the key. */
    fun getValue(key: PreferenceKey, defaultValue: Any?): SalesIQResult<Any?> = result {
        contextPreferences.all[key.key]?.let { if (it is Set<*>) HashSet(it) else it } ?: defaultValue
    }

    /** Keeps the value (null removes it); [commit] writes it at once. */
    fun putValue(key: PreferenceKey, value: String?, commit: Boolean) {
        val editor = contextPreferences.edit().apply { if (value == null) remove(key.key) else putString(key.key, value) }
        if (commit) editor.commit() else editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        contextPreferences.edit().putBoolean(key, value).apply()
    }

    fun putStringSet(key: PreferenceKey, values: Set<String?>, commit: Boolean) {
        val editor = contextPreferences.edit().putStringSet(key.key, values.filterNotNull().toSet())
        if (commit) editor.commit() else editor.apply()
    }

    companion object {
        const val KEY_ZLDT = "zldt"
        const val KEY_FORM_ID = "form_id"
        const val KEY_CURRENT_CHAT_ID = "current_chat_id"
        const val KEY_CURRENT_CONVERSATION_ID = "current_conversation_id"
        const val KEY_READ_ENABLED = "is_message_read_enabled"
        const val KEY_EDIT_ENABLED = "is_message_edit_enabled"
        const val KEY_DELETE_ENABLED = "is_message_delete_enabled"
        const val KEY_READ_RECEIPT_ENABLED = "is_read_receipt_enabled"

        @Volatile
        private var instance: ChatSession? = null

        fun getInstance(application: Application): ChatSession =
            synchronized(this) { instance?.takeIf { it.application === application } ?: ChatSession(application).also { instance = it } }

        fun getInstance(): ChatSession =
            getInstance(checkNotNull(MobilistenInitProvider.e()) { "The component has not been started" })
    }
}
