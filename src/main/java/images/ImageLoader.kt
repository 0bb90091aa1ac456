package images

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads images into views with Glide. The code names it from several packages (`app.image`,
 * `app.images`, `imageloader`, `imageloading`, `imaging`, `media`): this is the one ImageLoader.
 */
object ImageLoader {
    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }
}
