/*
 * Builds the Intent that opens ConversationActivity, writing serialized credentials at
 * construction plus an optional conversation id; setFlags returns the builder so calls chain
 * before intent is read.
 */
package app.conversation

import android.content.Context
import android.content.Intent
import app.result2.Credentials
import extras.IntentExtra.StringExtraKey
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity

internal class ConversationIntentBuilder(
    context: Context,
    credentials: Credentials,
    conversationId: String? = null
) {

    private val conversationIdKey = StringExtraKey("CONVERSATION_ID")
    var Intent.conversationId: String? by conversationIdKey

    val intent = Intent(context, ConversationActivity::class.java)

    init {
        ConversationCredentials.setCredentials(intent, Credentials.serialize(credentials))
        // With a null id the extra stays unset, so reading it back gives null.
        if (conversationId != null) {
            intent.conversationId = conversationId
        }
    }

    fun setFlags(flags: Int): ConversationIntentBuilder {
        intent.flags = flags
        return this
    }

    companion object
}
