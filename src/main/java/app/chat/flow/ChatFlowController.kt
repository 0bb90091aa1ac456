package app.chat.flow

import app.call.CallStatus
import app.chat.ChatContextProvider
import app.color.CallState
import app.preferences.PreferenceKey
import app.preferences2.AnalyticsHelper
import com.zoho.livechat.android.utils.LiveChatUtil

/** Steps of the chat flow that the use cases and repositories hand on: the call's state and tracked events. */
object ChatFlowController {
    /** The server queued the visitor's call; it waits as [callId] with the media [mediaId]. */
    @JvmStatic
    fun onCallQueued(callId: String?, mediaId: String?) {
        CallState.status = CallStatus.QUEUED
        CallState.callId = callId
        CallState.mediaId = mediaId
    }

    /** Calls are enabled in the session's channel. */
    @JvmStatic
    fun isCallEnabled(): Boolean = ChatContextProvider.currentChannel()?.callConfigurations?.enabled == true

    // triggers (#7)
    /** Records in the preferences that [event] happened. */
    @JvmStatic
    fun trackEvent(event: PreferenceKey) {
        AnalyticsHelper.setBoolean(event, true).getFlow()
    }

    @JvmStatic
    fun setCallStatus(status: CallStatus) {
        CallState.status = status
    }

    /** Shows [message] to the visitor while the call rings. */
    @JvmStatic
    fun sendWaitingMessage(message: String) {
        CallState.waitingMessage = message
    }

    @JvmStatic
    fun reportError(title: String, message: String) {
        LiveChatUtil.log("$title: $message")
    }
}
