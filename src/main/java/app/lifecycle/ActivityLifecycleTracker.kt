/*
 * Tracks the app's activities through the platform lifecycle callbacks. It holds weak references
 * to every created activity, keeps a second list of the chat activities, and counts started
 * activities to tell foreground from background. Each callback first forwards to
 * ApplicationManager and then updates the lists or the counter. A single shared instance is
 * registered through register(), and the foreground flag lives in the companion so it can be read
 * without the instance. The weak references let destroyed activities be collected without the
 * tracker keeping them alive.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.fab.LauncherManager
import app.manager.ApplicationManager
import app.ui.LiveChatActivity
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.notifications.ui.activities.NotificationReceiverActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.lang.ref.WeakReference

class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    
    /**
     * The LiveChatActivity instances among the created activities, which
     * finishLiveChatActivities() closes.
     */
    private val liveChatActivities = mutableListOf<WeakReference<LiveChatActivity>>()
    /**
     * Every created activity that is not yet destroyed, in creation order, so the last entry is
     * the newest.
     */
    private val activityReferences = mutableListOf<WeakReference<Activity?>>()
    /**
     * Number of activities between onActivityStarted and onActivityStopped, where 0 means the app
     * is in the background.
     */
    private var startedActivityCount = 0
    
    companion object {
        
        // Registers the callbacks only once; optionally treats the app as already started.
        @JvmStatic
        fun register(application: Application, isForegroundFlag: Boolean = false) {
            // A second call does nothing, so isForegroundFlag has an effect only on the first
            // call.
            if (registrationPending) {
                application.registerActivityLifecycleCallbacks(instance)
                registrationPending = false
                if (isForegroundFlag) {
                    setInForeground(true)
                    // Counting the already visible activity as started means its later
                    // onActivityStopped brings the count back to 0 and reports background.
                    instance.startedActivityCount = 1
                }
            }
        }
        
        @JvmStatic
        fun getInstance(): ActivityLifecycleTracker = instance
        
        @JvmStatic
        fun isInForeground(): Boolean = inForeground
        
        fun setInForeground(foreground: Boolean) {
            inForeground = foreground
        }
        
        private var inForeground = false
        private var registrationPending = true
        private var sharedInstance: ActivityLifecycleTracker? = null
        
        /**
         * Set once when the companion loads; sharedInstance is still null at that point, so a new
         * tracker is created and stored in it.
         */
        private val instance: ActivityLifecycleTracker = sharedInstance ?: ActivityLifecycleTracker().also {
            sharedInstance = it
        }
    }
    
    fun finishLiveChatActivities() {
        runCatching {
            // Iterates over a copy so the list can be cleared afterwards, and skips references
            // that the collector has already cleared.
            liveChatActivities.toList().forEach { activityRef ->
                activityRef.get()?.let { activity ->
                    if (!activity.isFinishing) {
                        activity.finish()
                    }
                }
            }
            // The list is emptied even of activities that were already finishing, and any
            // exception is logged rather than thrown.
            liveChatActivities.clear()
        }.onFailure { e ->
            LiveChatUtil.log(e)
        }
    }
    
    fun getPreviousActivity(): Activity? {
        return if (activityReferences.size > 1) {
            // Returns the second-to-last entry: with [A, B, C] this gives B, the activity created
            // just before the newest, or null if B was collected.
            activityReferences[activityReferences.size - 2].get()
        } else {
            null
        }
    }
    
    fun isStackEmptyOrNotificationOnly(requireNotification: Boolean): Boolean {
        // True when nothing is tracked, or when requireNotification is set and the only entry is a
        // NotificationReceiverActivity.
        return activityReferences.size == 0 ||
                (activityReferences.size == 1 && 
                 requireNotification && 
                 activityReferences[0].get() is NotificationReceiverActivity)
    }
    
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityReferences.add(WeakReference(activity))
        ApplicationManager.onActivityCreated(activity, savedInstanceState)
        if (activity is LiveChatActivity) {
            liveChatActivities.add(WeakReference(activity))
        }
    }
    
    override fun onActivityDestroyed(activity: Activity) {
        var activityIndex = -1
        // Searches from the newest end and removes only the last matching reference.
        for (i in activityReferences.indices.reversed()) {
            if (activity == activityReferences[i].get()) {
                activityIndex = i
                break
            }
        }
        if (activityIndex > -1) {
            activityReferences.removeAt(activityIndex)
        }
        ApplicationManager.onActivityDestroyed(activity)
        LauncherManager.removeLauncher(activity)
        
        var liveChatIndex = -1
        // The same backward search runs on the chat list, and an activity that was never a chat
        // activity finds no match and removes nothing.
        for (i in liveChatActivities.indices.reversed()) {
            if (activity == liveChatActivities[i].get()) {
                liveChatIndex = i
                break
            }
        }
        if (liveChatIndex > -1) {
            liveChatActivities.removeAt(liveChatIndex)
        }
    }
    
    override fun onActivityPaused(activity: Activity) {
        ApplicationManager.onActivityPaused(activity)
    }
    
    override fun onActivityResumed(activity: Activity) {
        ApplicationManager.onActivityResumed(activity)
        LauncherManager.showLauncherWithTrace(activity)
    }
    
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        ApplicationManager.onActivitySaveInstanceState(activity, outState)
    }
    
    override fun onActivityStarted(activity: Activity) {
        ApplicationManager.onActivityStarted(activity)
        // The count goes from 0 to 1 on the first start, for example at launch or on return from
        // background, and only that start sets the flag and notifies the application manager.
        startedActivityCount++
        if (startedActivityCount == 1) {
            inForeground = true
            val applicationManager = ZohoLiveChat.getApplicationManager()
            // getApplicationManager() may return null, and then the notice is skipped but the flag
            // is still set.
            if (applicationManager != null) {
                applicationManager.onAppForeground()
            }
        }
    }
    
    override fun onActivityStopped(activity: Activity) {
        ApplicationManager.onActivityStopped(activity)
        // When one activity opens another, the new one starts before the old one stops, so the
        // count stays above 0 and no background event fires.
        startedActivityCount--
        if (startedActivityCount == 0) {
            inForeground = false
            val applicationManager = ZohoLiveChat.getApplicationManager()
            if (applicationManager != null) {
                applicationManager.onAppBackground()
            }
        }
    }
}
