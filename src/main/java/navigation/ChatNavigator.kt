package navigation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import state.ChatCloseState
import java.lang.ref.WeakReference

/**
 * Closes the chat screen's activity. The close stays pending until the activity is destroyed;
 * then [ChatCloseState.isClosing] is cleared for the next chat screen.
 */
object ChatNavigator {
    private var pendingClose: WeakReference<Activity>? = null

    @JvmStatic
    fun closeChat(activity: Activity) {
        pendingClose = WeakReference(activity)
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed !== activity) return
                activity.application.unregisterActivityLifecycleCallbacks(this)
                if (pendingClose?.get() === activity) {
                    pendingClose = null
                    ChatCloseState.isClosing = false
                }
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
        activity.finish()
    }

    /** Finishes the activity whose close is pending, if it is still there, and ends the close. */
    @JvmStatic
    fun finishPendingClose() {
        pendingClose?.get()?.takeUnless { it.isFinishing }?.finish()
        pendingClose = null
        ChatCloseState.isClosing = false
    }
}
