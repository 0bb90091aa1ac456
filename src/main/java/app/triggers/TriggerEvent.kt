package app.triggers

// conversations (#4)
/** The visitor events a trigger can fire on. */
enum class TriggerEvent {
    LandedOnApp,
    AccessedAnyPageOnApp,
    AccessedSpecificPage
}
