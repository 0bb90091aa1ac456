package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import utils.StringUtils

/*
 * Reports success to [callback] and, when [syncData] is present, copies its data availability
 * flags for the bottom and the top of the message list into [messagesSyncDataMutableStateFlow].
 */
private fun ChatViewModel.applySyncData(
    callback: ((Boolean) -> Unit)?,
    syncData: MessageSyncData?,
) {
    // The callback reports true even when syncData is null and the state flow is left unchanged.
    callback?.invoke(true)
    syncData?.let {
        messagesSyncDataMutableStateFlow.value =
            messagesSyncDataMutableStateFlow.value.copy(
                StringUtils.toBooleanStrict(it.hasMoreDataAvailableAtBottom),
                StringUtils.toBooleanStrict(it.isAllMessagesReceivedFromTop),
            )
    }
}
