package app.chat.flow

import app.analytics.AnalyticsEvent
import app.preferences.ChatPreferences
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil

object ChatFlowController {
    // conversations (#4)
    /** The queued call's conversation id and media id, while the call waits in the queue. */
    var queuedCall: Pair<String?, String?>? = null
        private set

    @JvmStatic
    fun onCallQueued(conversationId: String?, mediaId: String?) {
        queuedCall = Pair(conversationId, mediaId)
    }

    /** Calls are enabled when the channel's settings say so. */
    @JvmStatic
    fun isCallEnabled(): Boolean =
        MobilistenInitProvider.e()?.let { ChatPreferences.getInstance(it).getBoolean("is_call_enabled", false).data } == true

    @JvmStatic
    fun trackEvent(event: AnalyticsEvent) {
        LiveChatUtil.log("Analytics event: $event")
    }
}
