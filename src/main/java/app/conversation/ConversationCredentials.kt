/*
 * Stores and reads a serialized credentials string as an Intent extra through a private delegated
 * extension property, so callers only use setCredentials and getCredentials.
 */
package app.conversation

import android.content.Intent
import extras.IntentExtra.StringExtraKey

internal object ConversationCredentials {

    fun setCredentials(intent: Intent, credentials: String) {
        intent.credentials = credentials
    }

    fun getCredentials(intent: Intent): String? {
        return intent.credentials
    }

    private val credentialsKey = StringExtraKey("CREDENTIALS")
    @get:JvmName("readCredentials") @set:JvmName("writeCredentials")
    private var Intent.credentials: String? by credentialsKey
}
