package reports

import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Records a crash in the component's log before it is stored as a report.
 */
object ErrorReporter {
    fun record(throwable: Throwable) {
        LiveChatUtil.log(throwable)
    }
}
