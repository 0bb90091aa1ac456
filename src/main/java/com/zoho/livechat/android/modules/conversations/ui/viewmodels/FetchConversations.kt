/*
 * Suspendable callback for a failed request: it first passes null to the chat callback, then
 * passes the integer code of the error after mapping it to a ChatError for the Conversations
 * module.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import chat.errors.ChatError
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class FetchConversations(
    private val function1: (SalesIQChat?) -> Unit,
    private val function: (Int) -> Unit,
    private val error: SalesIQResult.Error
) : suspend () -> Unit {
    override suspend fun invoke() {
        function1(null)
        function(ChatError.from(error, ChatError.Module.Conversations).code)
    }
}
