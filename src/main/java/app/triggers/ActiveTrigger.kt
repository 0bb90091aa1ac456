package app.triggers

/** A visitor trigger that has fired and not been cleared. */
data class ActiveTrigger(
    val event: TriggerEvent,
    val triggerId: String,
    val message: String?,
    val uri: String?,
    val time: Long
)
