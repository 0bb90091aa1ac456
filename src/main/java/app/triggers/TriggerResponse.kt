package app.triggers

import com.google.gson.annotations.SerializedName

/** The triggers known for one action type, and when they last changed. */
data class TriggerResponse(
    @SerializedName("action_type") val actionType: TriggerActionType,
    @SerializedName("last_updated_time") val lastUpdatedTime: Long,
    @SerializedName("triggers") val triggers: List<ActionTriggerModel>
)
