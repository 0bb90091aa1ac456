package app.conversation.data

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Where the message list gets the images of image messages from.
 */
interface MessageDataSource {
    fun loadImage(url: String, target: ImageView)
}

/**
 * Downloads each image on the IO dispatcher and sets it on its view; an image that fails to load
 * leaves the view as it was.
 */
class UrlMessageDataSource(private val scope: CoroutineScope) : MessageDataSource {
    override fun loadImage(url: String, target: ImageView) {
        target.tag = url
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    null
                }
            }
            // A recycled view may show another message by now.
            if (bitmap != null && target.tag == url) target.setImageBitmap(bitmap)
        }
    }
}
