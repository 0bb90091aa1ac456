package app.color

// conversations (#4)
/** The outgoing audio call's state, and which of its screen events are still to be logged. */
object CallState {
    @JvmStatic
    var audioOutgoingActive = false

    @JvmStatic
    var audioOutgoingUIShown = false

    @JvmStatic
    var audioOutgoingUICleared = false
}
