/*
 * Backs a ViewPager with one ZoomableImageView per ImageItem, built in instantiateItem and removed
 * in destroyItem. The page view itself is the key object, which isViewFromObject checks by
 * identity. setItems swaps the list, and because getItemPosition always answers POSITION_NONE, the
 * pager rebuilds every page. Taps on any page reach the callback, but only pages whose item
 * carries the opened messageId get a Glide listener.
 */
package adapters

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.models.ImageItem
import com.zoho.livechat.android.modules.messages.ui.activities.PagerCallback
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import images.ImageLoader
import res.R

/**
 * The image viewer's pages: one zoomable image per image message. The page of [messageId], the
 * message the viewer was opened on, tells [callback] when its image shows.
 */
class ImagePagerAdapter(
    private var items: List<ImageItem>,
    private val messageId: String,
    private val callback: PagerCallback
) : PagerAdapter() {
    fun setItems(items: List<ImageItem>) {
        this.items = items
        // This makes the pager ask getItemPosition about each live page; POSITION_NONE drops them
        // all.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ImageItem = items[position]

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    // Pages are made again after the list changes, so none shows an image of the old list.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val view = ZoomableImageView(container.context)
        view.onTap = { callback.onImageTapped() }
        // Pages of other messages get no listener, so only the opened image can trigger
        // onOpenedImageShown.
        val listener = if (item.messageId != messageId) null else object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                callback.onOpenedImageShown()
                // Returning false lets Glide still set the drawable on the view; true would mean
                // the listener had handled it.
                return false
            }

            // A failed load is not passed to the callback; false keeps Glide's own failure
            // handling.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false
        }
        val placeholder = ResourcesCompat.getColor(container.resources, R.color.image_viewer_placeholder, container.context.theme)
        ImageLoader.loadImage(view, item.file, null, false, false, listener, placeholder, null, item.file.absolutePath, null, false)
        // instantiateItem must add its page to the container itself before returning it.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the view instantiateItem returned, so the cast holds.
        container.removeView(`object` as View)
    }
}
