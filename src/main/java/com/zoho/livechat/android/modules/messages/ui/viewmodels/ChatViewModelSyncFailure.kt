package com.zoho.livechat.android.modules.messages.ui.viewmodels

/**
 * Reports failure to the callback; when the callback is null, nothing happens.
 */
private fun ChatViewModel.notifyFalse(callback: ((Boolean) -> Unit)?) {
    callback?.invoke(false)
}
