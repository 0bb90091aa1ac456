package app.conversation

import android.content.Intent

private const val URI_KEY = "URI"

/** The image viewer's intent carries the credentials under the conversation screen's key. */
internal fun Intent.putCredentials(credentials: String) {
    ConversationCredentials.setCredentials(this, credentials)
}

internal fun Intent.putUri(uri: String) {
    putExtra(URI_KEY, uri)
}

internal fun Intent.getUri(): String? = getStringExtra(URI_KEY)
