// Stand-in for the SDK core's process lifecycle observer (outside SDK), written from its callers.
package zendesk.core.android.internal.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Tells whether the app is in the foreground: it is while at least one of its activities is
 * started.
 */
class ProcessLifecycleObserver private constructor(private val application: Application) {
    private val started = mutableSetOf<Activity>()
    private val foreground = MutableStateFlow(false)

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                started.add(activity)
                foreground.value = true
            }

            override fun onActivityStopped(activity: Activity) {
                started.remove(activity)
                foreground.value = started.isNotEmpty()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /** Emits true when the app comes to the foreground and false when it goes to the background. */
    fun b(): Flow<Boolean> = foreground

    companion object {
        private var instance: ProcessLifecycleObserver? = null

        /** One observer for the application, registered on first use. */
        fun getInstance(application: Application): ProcessLifecycleObserver =
            instance?.takeIf { it.application === application }
                ?: ProcessLifecycleObserver(application).also { instance = it }
    }
}
