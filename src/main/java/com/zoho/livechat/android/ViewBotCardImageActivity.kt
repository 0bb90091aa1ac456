package com.zoho.livechat.android

import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import app.ui.LiveChatActivity
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import images.ImageLoader
import text.TextFormatter

/**
 * Shows the image of a bot's card full screen: the image at "IMAGEURI" (zoomable), under a bar
 * with the sender ("IMAGEDNAME") and the time it was sent ("IMAGETIME"). A tap on the image hides
 * or shows the bar; the bar's back arrow closes the screen.
 */
class ViewBotCardImageActivity : LiveChatActivity() {
    lateinit var imageView: ZoomableImageView
        private set
    lateinit var toolbar: Toolbar
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        imageView = ZoomableImageView(this)
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        toolbar = Toolbar(this).apply {
            setBackgroundColor(0x99000000.toInt())
            setTitleTextColor(Color.WHITE)
            setSubtitleTextColor(Color.WHITE)
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            navigationIcon?.setTint(Color.WHITE)
            setNavigationOnClickListener { finish() }
        }
        root.addView(toolbar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        setContentView(root)

        toolbar.title = TextFormatter.getInstance().format(intent.getStringExtra("IMAGEDNAME"))
        // The message's server time; 0 (missing) leaves the subtitle empty.
        val time = intent.getLongExtra("IMAGETIME", 0L)
        if (time > 0L) {
            toolbar.subtitle = DateFormat.getMediumDateFormat(this).format(time) + ", " + DateFormat.getTimeFormat(this).format(time)
        }
        imageView.onTap = {
            toolbar.visibility = if (toolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        ImageLoader.loadImage(imageView, intent.getStringExtra("IMAGEURI"))
    }
}
