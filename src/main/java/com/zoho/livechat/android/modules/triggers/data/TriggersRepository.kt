package com.zoho.livechat.android.modules.triggers.data

import android.app.Application
import android.content.Context
import app.triggers.TriggerEvent
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class TriggersRepository private constructor(private val application: Application) {
    // conversations (#4)
    private val preferences
        get() = application.getSharedPreferences("siq_triggers", Context.MODE_PRIVATE)

    /** The trigger saved for [event]: its time and trigger id, or null data when none is saved. */
    fun getTriggerInfo(event: TriggerEvent): SalesIQResult<Pair<Long, String>?> = runCatching {
        val triggerId = preferences.getString("trigger_id_${event.name}", null)
        triggerId?.let { Pair(preferences.getLong("trigger_time_${event.name}", 0L), it) }
    }.fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })

    fun clearTrigger(event: TriggerEvent) {
        preferences.edit().remove("trigger_id_${event.name}").remove("trigger_time_${event.name}").apply()
    }

    companion object {
        private var instance: TriggersRepository? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): TriggersRepository =
            instance ?: TriggersRepository(application).also { instance = it }
    }
}
