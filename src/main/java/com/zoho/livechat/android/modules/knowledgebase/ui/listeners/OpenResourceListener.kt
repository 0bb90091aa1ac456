package com.zoho.livechat.android.modules.knowledgebase.ui.listeners

/** Hears whether a knowledge-base resource could be opened. */
interface OpenResourceListener {
    fun onSuccess()

    fun onFailure(code: Int, message: String?)
}
