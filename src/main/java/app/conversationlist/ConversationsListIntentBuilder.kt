/*
 * Builds an Intent that opens ConversationsListActivity, with the credentials serialized into an
 * extra and a notification flag stored beside them; setFlags returns the builder so calls can be
 * chained.
 */
package app.conversationlist

import android.content.Context
import android.content.Intent
import app.result2.Credentials
import zendesk.messaging.android.internal.conversationslistscreen.ConversationsListActivity

internal class ConversationsListIntentBuilder(
    context: Context,
    credentials: Credentials,
    isFromNotification: Boolean = false
) {
    val intent = Intent(context, ConversationsListActivity::class.java)

    init {
        intent.credentials = Credentials.serialize(credentials)
        intent.isFromNotification = isFromNotification
        // Each construction overwrites the shared prevCredentials, so it always holds the
        // credentials of the latest builder.
        prevCredentials = credentials
    }

    fun setFlags(flags: Int): ConversationsListIntentBuilder {
        intent.flags = flags
        return this
    }
}
