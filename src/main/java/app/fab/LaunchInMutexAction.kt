/*
 * Runs a suspend block while holding the shared launcher mutex, so it never overlaps other code
 * holding that mutex. It logs the tag once the lock is held.
 */
package app.fab

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import scopes.AppScopes

internal class LaunchInMutexAction(
    private val tag: String,
    private val action: suspend CoroutineScope.() -> Unit,
) {
    suspend operator fun CoroutineScope.invoke() {
        AppScopes.Locks.launcherMutex.withLock {
            LiveChatUtil.log("LauncherLogs launchInMutex $tag")
            action()
        }
    }
}
