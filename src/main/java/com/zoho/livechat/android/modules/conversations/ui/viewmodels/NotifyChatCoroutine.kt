/*
 * A suspendable wrapper whose invoke delegates to runSuspend, which hands the chat captured at
 * construction to the stored callback.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat

/**
 * Passes [chat] to [function].
 */
class NotifyChatCoroutine(
    private val function: (SalesIQChat?) -> Unit,
    private val chat: SalesIQChat,
) : suspend () -> Unit {

    override suspend fun invoke() = runSuspend()

    suspend fun runSuspend() {
        function(chat)
    }
}
