package app.triggers

import com.google.gson.annotations.SerializedName

/** A trigger the server started for a visitor action, or one processed for the visitor. */
data class ActionTriggerModel(
    @SerializedName("id") val id: String,
    @SerializedName("action_type") val actionType: TriggerActionType?,
    @SerializedName("topic_id") val topicId: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("action_value") val actionValue: String? = null,
    @SerializedName("lang") val lang: String? = null,
    @SerializedName("visitor_info") val visitorInfo: String? = null,
    @SerializedName("time") val time: Long = 0
)
