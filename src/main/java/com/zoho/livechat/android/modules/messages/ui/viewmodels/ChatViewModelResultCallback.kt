package com.zoho.livechat.android.modules.messages.ui.viewmodels

import result.Result

/*
 * Invokes the caller's boolean completion callback with the success state of [result].
 * When [onStartChatCallback] is null nothing else is done.
 */
private fun runSuspend(
    onStartChatCallback: ((Boolean) -> Unit)?,
    result: Result<*>,
) {
    // Only the success flag of result is reported; its value and error are dropped.
    onStartChatCallback?.invoke(result.isSuccess)
}
