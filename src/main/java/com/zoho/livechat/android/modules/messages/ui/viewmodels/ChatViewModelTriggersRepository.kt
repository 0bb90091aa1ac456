package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.triggers.data.TriggersRepository
import com.zoho.livechat.android.provider.MobilistenInitProvider

/*
 * Returns the [TriggersRepository] for the application held by [MobilistenInitProvider].
 */
private val chatViewModelTriggersRepository: () -> TriggersRepository = {
    val app = MobilistenInitProvider.application()!!
    TriggersRepository.getInstance(app)
}
