package tasks

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.launch
import scopes.AppScopes

/** Runs the task off the main thread; a failure is logged. */
fun Runnable.runAsync() {
    AppScopes.ioScope.launch {
        runCatching { run() }.onFailure { LiveChatUtil.log(it) }
    }
}
