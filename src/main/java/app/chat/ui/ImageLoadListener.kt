/*
 * Glide listener for a ZoomableImageView that leaves successful loads to Glide and clears the
 * view's image when a load fails.
 */
package app.chat.ui

import com.zoho.livechat.android.ui.customviews.ZoomableImageView

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Clears the image when loading fails.
 */
class ImageLoadListener(
    private val binding: ZoomableImageView
) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide set the resource on the target as usual.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        binding.setImageDrawable(null)
        // True marks the failure as handled, so Glide skips the target's own failure handling.
        return true
    }
}
