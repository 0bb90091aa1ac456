package com.zoho.livechat.android.modules.triggers.data

import android.app.Application
import android.content.Context
import app.chat.flow.callServer
import app.network.JsonHelper
import app.repository.SettingsRepository
import app.triggers.ActionTriggerModel
import app.triggers.ActiveTrigger
import app.triggers.TriggerActionStatus
import app.triggers.TriggerActionType
import app.triggers.TriggerDataUseCase.DataSource
import app.triggers.TriggerEvent
import app.triggers.TriggerResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * The visitor's triggers: those the server started for visitor actions, kept in memory (the
 * cache) and in the application's SharedPreferences, and the visitor triggers that have fired.
 */
class TriggersRepository private constructor(private val application: Application) {
    private val preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson get() = JsonHelper.getGson()
    private val cache = ConcurrentHashMap<TriggerActionType, TriggerResponse>()
    private val statuses = ConcurrentHashMap<TriggerActionType, TriggerActionStatus>()
    private val activeTriggers = MutableStateFlow<List<ActiveTrigger>>(emptyList())

    /** The time and id of the trigger saved for [event], if one has fired. */
    fun getTriggerInfo(event: TriggerEvent): SalesIQResult<Pair<Long, String>?> = runCatching {
        preferences.getString(INFO_PREFIX + event.value, null)?.let {
            val info = JsonParser.parseString(it).asJsonObject
            info.get("time").asLong to info.get("trigger_id").asString
        }
    }.fold({ SalesIQResult.success(it) }, { SalesIQResult.fromThrowable(it) })

    /** Forgets the trigger saved for [event], which is then no longer active. */
    fun clearTrigger(event: TriggerEvent) {
        preferences.edit().remove(INFO_PREFIX + event.value).apply()
        activeTriggers.update { triggers -> triggers.filterNot { it.event == event } }
    }

    /** Asks the server to start a trigger for the visitor's action; the trigger is kept for its action type. */
    suspend fun sendTrigger(
        actionType: TriggerActionType,
        topicId: String,
        triggerId: String?,
        text: String?,
        actionValue: String?,
        action: String?,
        isHidden: Boolean,
        addToWidget: Boolean,
        screenCapture: Boolean,
        persistent: Boolean,
        feedbackInfo: Boolean
    ): SalesIQResult<ActionTriggerModel?> = withContext(Dispatchers.IO) {
        statuses[actionType] = TriggerActionStatus.Sending
        val body = JsonObject().apply {
            addProperty("action_type", actionType.value)
            addProperty("topic_id", topicId)
            addProperty("trigger_id", triggerId)
            addProperty("text", text)
            addProperty("action_value", actionValue)
            addProperty("action", action)
            addProperty("is_hidden", isHidden)
            addProperty("add_to_widget", addToWidget)
            addProperty("screen_capture", screenCapture)
            addProperty("persistent", persistent)
            addProperty("feedback_info", feedbackInfo)
            addProperty("lang", Locale.getDefault().language)
        }
        val result = callServer({ api().sendTrigger(SettingsRepository.getInstance().screenName, body).execute() }) {
            it?.let { data -> gson.fromJson(data, ActionTriggerModel::class.java) }
        }.let {
            // A call that never reached the server fails as an error too: the screen reads every failed trigger as one.
            if (it.isSuccess || it.error is SalesIQResult.Error) it else SalesIQResult.error(SalesIQResult.Error(it.error.message, null))
        }
        result.data?.let { keep(actionType, it) }
        statuses[actionType] = if (result.isSuccess) TriggerActionStatus.Sent else TriggerActionStatus.Failed
        result
    }

    /**
     * Fires the visitor trigger in [data] (JSON: event, trigger_id, message, delay in milliseconds,
     * action_type, visitor_info) on the page [uri]. With [applyDelay] it waits the trigger's delay
     * first; while the visitor is in a chat ([onChat]) it is not shown, so it does not become active.
     */
    suspend fun processTrigger(uri: String?, data: String?, onChat: Boolean, applyDelay: Boolean): SalesIQResult<ActiveTrigger?> {
        val trigger = runCatching { JsonParser.parseString(data).asJsonObject }.getOrNull()
        val event = TriggerEvent.from(trigger?.get("event")?.asString)
        val triggerId = trigger?.get("trigger_id")?.asString
        if (trigger == null || event == null || triggerId == null) {
            return SalesIQResult.error(SalesIQResult.Error("Not a visitor trigger: $data", 400))
        }
        if (applyDelay) {
            delay(trigger.get("delay")?.asLong ?: 0L)
        }
        val message = trigger.get("message")?.asString
        TriggerActionType.from(trigger.get("action_type")?.asString)?.let { actionType ->
            keep(actionType, ActionTriggerModel(triggerId, actionType, text = message,
                visitorInfo = trigger.get("visitor_info")?.asString, time = System.currentTimeMillis()))
        }
        if (onChat) {
            return SalesIQResult.success(null)
        }
        val active = ActiveTrigger(event, triggerId, message, uri, System.currentTimeMillis())
        val info = JsonObject().apply {
            addProperty("time", active.time)
            addProperty("trigger_id", triggerId)
        }
        preferences.edit().putString(INFO_PREFIX + event.value, info.toString()).apply()
        activeTriggers.update { triggers -> triggers.filterNot { it.event == event } + active }
        return SalesIQResult.success(active)
    }

    /** The triggers of [actionType] from the chosen source; with [lang], only those in that language or in none. */
    fun loadTriggers(actionType: TriggerActionType, lang: String?, dataSource: DataSource): SalesIQResult<TriggerResponse?> =
        runCatching {
            val response = when (dataSource) {
                DataSource.Cache -> cache[actionType]
                DataSource.Preferences -> stored(actionType)
                DataSource.CacheAndPreferences -> cache[actionType] ?: stored(actionType)?.also { cache[actionType] = it }
            }
            if (lang == null) response
            else response?.copy(triggers = response.triggers.filter { it.lang == null || it.lang == lang })
        }.fold({ SalesIQResult.success(it) }, { SalesIQResult.fromThrowable(it) })

    fun observeAllTriggers(): SalesIQResult<List<ActionTriggerModel>?> =
        SalesIQResult.success(TriggerActionType.entries.flatMap { known(it)?.triggers.orEmpty() })

    fun observeStatus(actionType: TriggerActionType): SalesIQResult<TriggerActionStatus?> =
        SalesIQResult.success(statuses[actionType])

    /** The triggers of [actionType] when they changed after [lastUpdatedTime] (any time when null), else null. */
    fun observeTriggersByAction(actionType: TriggerActionType, lang: String?, lastUpdatedTime: Long?): SalesIQResult<TriggerResponse?> {
        val result = loadTriggers(actionType, lang, DataSource.CacheAndPreferences)
        val response = result.data ?: return result
        return SalesIQResult.success(response.takeIf { lastUpdatedTime == null || it.lastUpdatedTime > lastUpdatedTime })
    }

    /** The latest trigger of [actionType] processed for the visitor whose encrypted info is [encryptedVisitorInfo]. */
    fun observeVisitorTriggers(actionType: TriggerActionType, encryptedVisitorInfo: String): SalesIQResult<ActionTriggerModel?> =
        SalesIQResult.success(known(actionType)?.triggers?.lastOrNull { it.visitorInfo == encryptedVisitorInfo })

    fun observeActionTriggers(actionType: TriggerActionType): SalesIQResult<ActionTriggerModel?> =
        SalesIQResult.success(known(actionType)?.triggers?.lastOrNull())

    fun observeActiveTriggers(): SalesIQResult<List<ActiveTrigger>> = SalesIQResult.success(activeTriggers.value)

    private fun known(actionType: TriggerActionType): TriggerResponse? =
        loadTriggers(actionType, null, DataSource.CacheAndPreferences).data

    private fun stored(actionType: TriggerActionType): TriggerResponse? =
        preferences.getString(TRIGGERS_PREFIX + actionType.value, null)?.let { gson.fromJson(it, TriggerResponse::class.java) }

    /** Adds [trigger] to those of [actionType] (one per id), in the cache and the preferences. */
    @Synchronized
    private fun keep(actionType: TriggerActionType, trigger: ActionTriggerModel) {
        val known = known(actionType)?.triggers.orEmpty().filterNot { it.id == trigger.id }
        val response = TriggerResponse(actionType, System.currentTimeMillis(), known + trigger)
        cache[actionType] = response
        preferences.edit().putString(TRIGGERS_PREFIX + actionType.value, gson.toJson(response)).apply()
    }

    private fun api(): TriggersApi = JsonHelper.getRetrofit().create(TriggersApi::class.java)

    companion object {
        private const val PREFERENCES_NAME = "siq_triggers"
        private const val TRIGGERS_PREFIX = "triggers_"
        private const val INFO_PREFIX = "trigger_info_"
        private var instance: TriggersRepository? = null

        /** One repository for the application; a new application (a new process) gets its own. */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): TriggersRepository =
            instance?.takeIf { it.application === application }
                ?: TriggersRepository(application).also { instance = it }
    }
}
