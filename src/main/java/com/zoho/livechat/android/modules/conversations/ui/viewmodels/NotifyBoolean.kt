/*
 * Suspendable callback that, when invoked, passes its stored boolean to the stored function.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

class NotifyBoolean(
    private val function: (Boolean) -> Unit,
    private val value: Boolean
) : suspend () -> Unit {
    override suspend fun invoke() {
        function(value)
    }
}
