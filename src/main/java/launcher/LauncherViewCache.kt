package launcher

import android.app.Activity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zoho.livechat.android.databinding.LauncherFabBinding
import com.zoho.livechat.android.databinding.LauncherToggleBinding

/** The views of one launcher window: its root with the floating bubble and the toggle button. */
class LauncherViews(val root: FrameLayout, val fab: LauncherFabBinding, val toggle: LauncherToggleBinding)

/**
 * The launcher views made for each activity, by the activity's hash code, so an activity whose
 * launcher is shown again gets the same views.
 */
object LauncherViewCache {
    private val views = HashMap<Int, LauncherViews>()

    /** The activity's launcher views, inflated with its theme the first time. */
    fun viewsFor(activity: Activity): LauncherViews = views.getOrPut(activity.hashCode()) {
        val inflater = LayoutInflater.from(activity)
        val root = FrameLayout(activity)
        val toggle = LauncherToggleBinding.inflate(inflater, root)
        val fab = LauncherFabBinding.inflate(inflater, root)
        root.addView(toggle.root)
        root.addView(fab.view)
        LauncherViews(root, fab, toggle)
    }

    /** Forgets the views made for the activity with this hash code. */
    fun removeLauncherViewsFor(key: Int) {
        views.remove(key)
    }
}
