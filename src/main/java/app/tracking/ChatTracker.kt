package app.tracking

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

/** Notes in the debug log that a chat's waiting countdown started. */
object ChatTracker {
    @JvmStatic
    fun track(chat: SalesIQChat?) {
        if (chat == null) return
        LiveChatUtil.log("Waiting timer started | chid: ${chat.chid} | since: ${chat.waitingTimerStartTime}")
    }
}
