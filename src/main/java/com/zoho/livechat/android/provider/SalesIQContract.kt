package com.zoho.livechat.android.provider

import android.net.Uri

/** The names under which ConversationProvider serves the component's tables. */
object SalesIQContract {
    const val AUTHORITY = "com.zoho.livechat.android.provider.conversations"

    object Conversations {
        const val TABLE = "SIQ_CONVERSATIONS"

        @JvmField
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/$TABLE")
    }
}
