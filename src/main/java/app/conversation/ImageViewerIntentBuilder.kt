/*
 * Builds an Intent for ImageViewerActivity that carries the given credentials and, optionally, a
 * URI.
 */
package app.conversation

import android.content.Context
import android.content.Intent
import zendesk.messaging.android.internal.conversationscreen.ImageViewerActivity

class ImageViewerIntentBuilder(context: Context, credentials: String) {

    private val intent: Intent = Intent(context, ImageViewerActivity::class.java)
    init {
        intent.putCredentials(credentials)
    }

    /**
     * Returns the same builder, so calls can be chained before build().
     */
    fun withUri(uri: String): ImageViewerIntentBuilder {
        intent.putUri(uri)
        return this
    }

    fun build(): Intent = intent
}
