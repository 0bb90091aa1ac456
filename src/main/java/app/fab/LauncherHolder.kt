package app.fab

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.zoho.livechat.android.databinding.LauncherFabBinding
import com.zoho.livechat.android.databinding.LauncherToggleBinding
import style.AppStyle
import launcher.LauncherViewCache
import launcher.LauncherViews
import livechat.ui.view.ViewStyler

/**
 * The launcher of one activity: an overlay window over it holding the floating bubble and the
 * anchored toggle button.
 */
internal class LauncherHolder(
    /** The activity's hash code, as in ApplicationManager.activityHashCodes. */
    val activityKey: Int,
    val windowManager: WindowManager,
    views: LauncherViews,
    /** The window's layout: its x and y place the launcher on the screen. */
    val quaternaryLayoutParams: WindowManager.LayoutParams?,
) {
    val baseFabBinding: LauncherFabBinding? = views.fab
    val binding: LauncherToggleBinding? = views.toggle

    /** The window's root view; once added, its layout params are the window's. */
    val secondaryLayoutParams: View? = views.root

    /** The view to remove from the window manager to take the launcher off its activity. */
    val dismissBinding: View = views.root

    val bubbleView: View? get() = baseFabBinding?.view
    val backgroundView: View? get() = baseFabBinding?.background
    val badgeView: View? get() = baseFabBinding?.badge

    companion object {
        fun create(activity: Activity): LauncherHolder {
            val views = LauncherViewCache.viewsFor(activity)
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT,
            ).apply { gravity = Gravity.TOP or Gravity.START }
            LauncherManager.placeAtDefault(params)
            return LauncherHolder(activity.hashCode(), activity.windowManager, views, params).also { holder ->
                views.fab.view.setOnTouchListener(LauncherTouchListener(holder))
                views.toggle.view.setOnClickListener { LauncherManager.openChat(it.context) }
                AppStyle.launcherVisibility?.let { views.toggle.view.fabsVisibility = it }
                // The anchored toggle shows in place of the bubble.
                if (!LauncherManager.isFloatingLauncherMode()) ViewStyler.setGone(views.fab.view)
                LauncherManager.showBadge(holder)
            }
        }
    }
}
