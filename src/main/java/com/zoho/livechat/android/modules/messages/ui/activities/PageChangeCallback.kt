package com.zoho.livechat.android.modules.messages.ui.activities

import android.os.Bundle
import android.text.format.DateFormat
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.resources2.ViewResourceIds
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ImageViewerViewModel
import helpers.ViewUtils

/**
 * Makes the page shown the viewer's current image: its message id and file name (what share
 * and download act on), the toolbar's date, and the extras [bundle], written back to the
 * activity's intent so a recreated viewer opens on this page.
 */
class PageChangeCallback(
    private val activity: MobilistenImageViewerActivity,
    private val bundle: Bundle?
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        val item = ViewModelProvider(activity)[ImageViewerViewModel::class.java].imageFiles.value.getOrNull(position) ?: return
        activity.messageId = item.messageId
        activity.fileName = item.fileName.orEmpty()
        val toolbar = activity.findViewById<Toolbar>(ViewResourceIds.viewResM3)
        toolbar.title = activity.displayName
        ViewUtils.setSubtitle(toolbar, activity.getDateLabel(item.time) + ", " + DateFormat.getTimeFormat(activity).format(item.time))
        if (bundle != null) {
            bundle.putString("message_id", item.messageId)
            bundle.putString("file_name", item.fileName)
            bundle.putString("file_path", item.file.absolutePath)
            bundle.putLong("time", item.time)
            activity.intent.putExtras(bundle)
        }
    }
}
