package app.color

import app.call.CallStatus

/** The state of the visitor's call, shared by the call flow and the call screen. */
object CallState {
    var status: CallStatus? = null
    var callId: String? = null
    var mediaId: String? = null

    /** The message the visitor sees while the call rings. */
    var waitingMessage: String? = null

    /** An outgoing audio call is being set up. */
    var audioOutgoingActive = false

    /** The outgoing call screen was shown or cleared and that is still to be tracked. */
    var audioOutgoingUIShown = false
    var audioOutgoingUICleared = false

    /** Where the camera writes the photo the visitor takes for the chat; kept until its result comes back. */
    var uri: android.net.Uri? = null

    /** A call is set up: queued or ringing. */
    @JvmStatic
    fun isCallActive(): Boolean = status != null

    /** Forgets the call: no call is set up any more. */
    @JvmStatic
    fun reset() {
        status = null
        callId = null
        mediaId = null
        waitingMessage = null
        audioOutgoingActive = false
        audioOutgoingUIShown = false
        audioOutgoingUICleared = false
    }
}
