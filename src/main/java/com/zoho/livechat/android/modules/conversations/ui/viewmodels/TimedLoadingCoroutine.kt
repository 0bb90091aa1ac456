package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import kotlinx.coroutines.delay
import loading.updateLoading

/**
 * Clears loading, waits 6000 ms, then sets loading back on.
 */
private suspend fun TimedLoadingCoroutine() {
    updateLoading(loading = false)
    delay(6000L)
    updateLoading(loading = true)
}
