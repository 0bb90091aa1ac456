package com.zoho.livechat.android.modules.messages.ui.activities

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.resources2.ViewResourceIds

/** What the viewer's pages tell the viewer. */
class PagerCallback(private val activity: MobilistenImageViewerActivity) {
    /** The opened message's page shows its image, so the image the transition brought in is hidden. */
    fun onOpenedImageShown() {
        activity.findViewById<View>(ViewResourceIds.viewResLowX)?.visibility = View.INVISIBLE
    }

    /** A tap on a page shows or hides the toolbar and overlay (the viewer listens for "201"). */
    fun onImageTapped() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("201"))
    }
}
