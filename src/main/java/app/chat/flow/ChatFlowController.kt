package app.chat.flow

import app.call.CallStatus
import app.chat.ChatContextProvider
import app.color.CallState
import app.preferences.PreferenceKey
import app.preferences2.AnalyticsHelper
import android.app.AlertDialog
import android.content.Context
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil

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

    /**
     * Checks that a call can be started for [chat]: calls must be enabled in the channel. For a
     * new conversation the outgoing call is then marked as being set up.
     */
    @JvmStatic
    fun prepareChat(context: Context, chat: SalesIQChat, isNewConversation: Boolean): SalesIQResult<Unit> {
        if (!isCallEnabled()) {
            return SalesIQResult.failure(SalesIQError(context.getString(R.string.prechat_calls_disabled)))
        }
        if (isNewConversation) {
            CallState.audioOutgoingActive = true
        }
        return SalesIQResult.success(Unit)
    }

    /** Shows [message] to the visitor. */
    @JvmStatic
    fun showMessage(message: String) {
        MobilistenUtil.showToast(message)
    }

    /** Asks "start a new chat?"; [onResult] gets the visitor's answer. */
    @JvmStatic
    fun showStartNewChatDialog(context: Context, onResult: (Boolean) -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setMessage(R.string.prechat_start_new_chat)
            .setPositiveButton(R.string.prechat_yes) { _, _ -> onResult(true) }
            .setNegativeButton(R.string.prechat_no) { _, _ -> onResult(false) }
            .show()

    /** A call is queued or ringing: the microphone is the call's, so no voice note can be recorded. */
    @JvmStatic
    fun isBlocked(): Boolean = CallState.status != null
    /** The acknowledgement key of the conversation whose form (the bot's questions) is still open. */
    private fun ongoingFormKey(): String? {
        val application = com.zoho.livechat.android.provider.MobilistenInitProvider.e() ?: return null
        return app.preferences.ChatPreferences.getInstance(application)
            .getString(app.sessionkeys.ChatSessionKey.OngoingConversationContextAcknowledgementKey.key).data
    }

    /** A form is open and not answered to its end. */
    @JvmStatic
    fun isFormPending(): Boolean = !ongoingFormKey().isNullOrEmpty()

    /** The visitor id of the chat whose form is open. */
    @JvmStatic
    fun getVisitorId(): String? = ongoingFormKey()?.let { LiveChatUtil.getChatWithAnyId(it)?.visitorid }
}
