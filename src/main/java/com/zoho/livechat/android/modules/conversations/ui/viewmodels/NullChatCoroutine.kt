/*
 * A suspendable wrapper whose invoke delegates to runSuspend, which calls the stored callback with
 * null in place of a chat.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

/**
 * Passes null to [function].
 */
class NullChatCoroutine(
    private val function: (SalesIQChat?) -> Unit,
) : suspend () -> Unit {

    override suspend fun invoke() = runSuspend()

    suspend fun runSuspend() {
        function(null)
    }
}
