package com.zoho.livechat.android.modules.messages.ui.activities

import android.graphics.drawable.Drawable
import androidx.core.app.ActivityCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Starts the viewer's postponed enter transition once the opened image is loaded, or has failed
 * to load, so the transition never waits for ever.
 */
class ImageLoadCallback(private val activity: MobilistenImageViewerActivity) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        ActivityCompat.startPostponedEnterTransition(activity)
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        ActivityCompat.startPostponedEnterTransition(activity)
        return false
    }
}
