package preferencerepository

import android.content.Context
import android.content.SharedPreferences
import app.preferences.PreferenceKey
import app.resources2.SettingsModel
import app.result.Result
import app.session.ChatSessionStore
import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

/**
 * The component's preferences, kept in the application's SharedPreferences under each
 * [PreferenceKey]'s key. Every write here is published as (key, old value, new value).
 */
class CommonPreferencesRepository private constructor(private val context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val changes = MutableSharedFlow<Triple<PreferenceKey?, Any?, Any?>>(extraBufferCapacity = 64)
    private val stringChanges = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 64)

    fun getBoolean(key: PreferenceKey, defaultValue: Boolean): SalesIQResult<Boolean> =
        read { preferences.getBoolean(key.key, defaultValue) }

    fun getLong(key: PreferenceKey, defaultValue: Long): SalesIQResult<Long> =
        read { preferences.getLong(key.key, defaultValue) }

    fun getString(key: PreferenceKey, defaultValue: String?): SalesIQResult<String?> =
        read { preferences.getString(key.key, defaultValue) }

    /** A copy the caller may change, as a HashSet (the chat screen adds to it and stores it back). */
    fun getStringSet(key: PreferenceKey, defaultValue: Set<String>?): SalesIQResult<Set<String>?> =
        read { preferences.getStringSet(key.key, defaultValue)?.let { HashSet(it) } }

    /** The stored value of [key] whatever its type, or null. */
    fun getPreference(key: PreferenceKey): Result = Result.success(preferences.all[key.key])

    fun getBooleanPreference(key: PreferenceKey, defaultValue: Boolean): Result =
        runCatching { preferences.getBoolean(key.key, defaultValue) }
            .fold({ Result.success(it) }, { Result.fromThrowable(it) })

    /**
     * Writes [values] (a null value removes its key) and gives a flow of (key, value) for each
     * later change of these keys; with [emitInitialState] it starts with the values just written.
     */
    fun getFlowWith(values: Map<PreferenceKey, Any?>, emitInitialState: Boolean): Result {
        val written = values.toMap()
        return runCatching {
            val editor = preferences.edit()
            val old = written.keys.associateWith { preferences.all[it.key] }
            written.forEach { (key, value) -> editor.put(key.key, value) }
            editor.apply()
            written.forEach { (key, value) -> changes.tryEmit(Triple(key, old[key], value)) }
        }.fold({
            val later = changes.filter { it.first in written.keys }.map { it.first!! to it.third }
            Result.success(if (emitInitialState) merge(flowOf(*written.toList().toTypedArray()), later) else later)
        }, { Result.fromThrowable(it) })
    }

    /** A flow of (key, new value) for every change of a preference. */
    fun getDefaultFlow(): Result = Result.success(changes.map { it.first to it.third })

    /** A flow of (key, old value, new value) for each change of [key]. */
    fun observe(key: PreferenceKey): Result = Result.success(changes.filter { it.first == key })

    /** Stores a string under a key of the caller's own. */
    fun save(key: String, value: String): Result =
        runCatching { preferences.edit().putString(key, value).apply() }
            .fold({ stringChanges.tryEmit(key to value); Result.success(Unit) }, { Result.fromThrowable(it) })

    /** A flow of (key, value) for each string saved by [save]. */
    fun getFlow(): Result = Result.success(stringChanges as Flow<Pair<String, String>>)

    /** The session's channel, else the one kept in the chat preferences; null while none is known. */
    fun getChannel(): Result = runCatching {
        app.chat.ChatContextProvider.currentChannel()
    }.fold({ Result.success(it) }, { Result.fromThrowable(it) })

    /** The stored app status of the ongoing conversation's context (e.g. "online"), or null. */
    fun getStatus(): Result = Result.success(preferences.getString(PreferenceKey.OngoingConversationContextAppStatus.key, null))

    /** Every stored preference, by its key: the component's own and those saved under a caller's key. */
    fun getAll(): Result = Result.success(preferences.all.toMap())

    /** The value stored under the key [id], whatever its type, or null. */
    fun getById(id: String): Result = Result.success(preferences.all[id])

    /** The stored values of the component's own keys ([PreferenceKey]), without the callers' keys. */
    fun getPrimary(): Result =
        Result.success(preferences.all.mapNotNull { (key, value) -> PreferenceKey.from(key)?.let { it to value } }.toMap())

    /** Every stored preference as one JSON object by key, written with the settings model's Gson. */
    fun getByKey(settingsModel: SettingsModel?): Result =
        if (settingsModel == null) Result.failure(Result.Failure("No settings model to write the preferences with"))
        else Result.success(settingsModel.getGson().toJsonTree(preferences.all))

    /** The attributes the visitor gave conversation [id], else [conversationAttributes]. */
    fun getByIdWithAttributes(id: String, conversationAttributes: SalesIQConversationAttributes): Result =
        Result.success(ChatSessionStore.getOrCreateInstance().getConversationAttributes()[id] ?: conversationAttributes)

    /** The attributes of the visitor's conversation named [name], or null; a null name fails. */
    fun getByName(name: String?): Result =
        if (name == null) Result.failure(Result.Failure("No conversation name"))
        else Result.success(ChatSessionStore.getOrCreateInstance().getConversationAttributes().values.firstOrNull { it.name == name })

    /** The attributes the visitor gave the conversation of numeric id [longId], or null; a null id fails. */
    fun getByLongId(longId: Long?): Result =
        if (longId == null) Result.failure(Result.Failure("No conversation id"))
        else Result.success(ChatSessionStore.getOrCreateInstance().getConversationAttributes()[longId.toString()])

    private fun <T> read(block: () -> T): SalesIQResult<T> =
        runCatching(block).fold({ SalesIQResult.success(it) }, { SalesIQResult.fromThrowable(it) })

    @Suppress("UNCHECKED_CAST")
    private fun SharedPreferences.Editor.put(key: String, value: Any?) {
        when (value) {
            null -> remove(key)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is String -> putString(key, value)
            is Set<*> -> putStringSet(key, (value as Set<String?>).filterNotNull().toSet())
            else -> throw IllegalArgumentException("A preference cannot hold ${value::class.java.name}")
        }
    }

    companion object {
        /** The chat preferences' file: the chat side reads and clears the same keys there. */
        private const val PREFERENCES_NAME = app.preferences.ChatPreferences.PREFERENCES_NAME
        private var instance: CommonPreferencesRepository? = null

        /** One repository for the application; a new application (a new process) gets its own. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CommonPreferencesRepository =
            instance?.takeIf { it.context === context.applicationContext }
                ?: CommonPreferencesRepository(context.applicationContext).also { instance = it }
    }
}
