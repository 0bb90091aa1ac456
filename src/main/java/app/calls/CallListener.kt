package app.calls

import app.callconfig.CallConfiguration

/** Told how a call request goes: started, queued or failed. */
interface CallListener {
    fun startCall(configuration: CallConfiguration)

    fun onQueuePositionChanged(messageRes: Int, position: String, showPosition: Boolean)

    fun onFailure(message: String, reason: String? = null)
}
