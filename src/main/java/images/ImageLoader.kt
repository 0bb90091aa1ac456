package images

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import style.AppStyle

/**
 * Loads images into views with Glide. The code names it from several packages (`app.image`,
 * `app.images`, `imageloader`, `imageloading`, `imaging`, `media`): this is the one ImageLoader.
 */
object ImageLoader {
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    // cards (#9)
    /** The image at [url] with its corners rounded by [radiusDp]. */
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, radiusDp: Float) = loadRoundedImage(imageView, url, radiusDp)

    @JvmStatic
    fun loadRoundedImage(imageView: ImageView, url: String?, radiusDp: Float) {
        Glide.with(imageView).load(url).transform(RoundedCorners(maxOf(1, AppStyle.dpToPx(radiusDp)))).into(imageView)
    }
}
