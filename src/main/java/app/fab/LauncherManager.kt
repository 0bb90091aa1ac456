package app.fab

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.LiveChatActivity
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import style.AppStyle
import launcher.LauncherViewCache
import livechat.ui.view.ViewStyler

/**
 * Owns the floating launcher: one overlay window per host activity (the component's own screens
 * get none), shown as the activity resumes and taken off when it is destroyed. A tap slides the
 * launcher out and opens the chat; it slides back in when a host activity resumes.
 */
object LauncherManager {
    private val launcherViews = LinkedHashMap<Int, LauncherHolder>()
    private var currentActivityRef: WeakReference<Activity>? = null
    private var launcherHidden = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Set by the host through [setLauncherProperties]. */
    var launcherPropertiesField: LauncherProperties? = null
        private set

    val application: Application
        get() = MobilistenInitProvider.e()!!

    /** The host activity that shows the launcher now. */
    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    /** The unread count the badges show, as the last "updatebadge" broadcast (LiveChatUtil.updateBadgeListener) gave it. */
    private var unreadCount = 0
    private var badgeReceiverOf: Application? = null
    private val badgeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("message") != "updatebadge") return
            unreadCount = intent.getIntExtra("unread_count", 0)
            launcherViews.values.forEach { showBadge(it) }
        }
    }

    /** The badge shows the unread count, and hides at 0. */
    internal fun showBadge(holder: LauncherHolder) {
        val badge = holder.baseFabBinding?.badge ?: return
        badge.text = unreadCount.toString()
        if (unreadCount > 0) ViewStyler.setVisible(badge) else ViewStyler.setGone(badge)
    }

    /** Set while a slide runs; a slide asked for meanwhile is ignored. */
    fun setLauncherHidden(hidden: Boolean) {
        launcherHidden = hidden
    }

    fun isLauncherHiddenState(): Boolean = launcherHidden

    internal fun getLauncherViews(): MutableMap<Int, LauncherHolder> = launcherViews

    internal fun getLauncherHolder(): LauncherHolder? = currentActivity?.let { launcherViews[it.hashCode()] }

    fun getWindowManager(): WindowManager? = currentActivity?.windowManager

    fun getScreenHeight(): Int = ContextHelperFactory().screenHeight

    /** How far beyond its height the bubble slides out: its gap to the screen edge. */
    fun getDismissDelay(): Float = ContextHelperFactory().launcherMargin.toFloat()

    /** The lowest y a launcher window can take and still show whole. */
    fun getLauncherMaxY(): Int = ContextHelperFactory().let { it.screenHeight - it.launcherSize }

    /** The anchored launcher's bottom margin for an offset from the bottom edge. */
    fun getLauncherOffset(offset: Int): Int = max(offset, 0) + ContextHelperFactory().launcherMargin

    fun isFloatingLauncherMode(): Boolean = launcherPropertiesField?.isFloating ?: true

    /** Floating: the bubble shows; anchored: the toggle button shows at the chosen edge instead. */
    fun setLauncherProperties(properties: LauncherProperties) {
        val bubbleShown = getLauncherHolder()?.bubbleView?.visibility == View.VISIBLE && !launcherHidden
        launcherPropertiesField = properties
        // A shown bubble that the toggle replaces slides out first: the other activities' windows go (made anew with these
        // properties as they show), and ShowBottomFabListener applies the properties again once it is out.
        if (bubbleShown && !properties.isFloating) return slide(show = false, clearOthers = true)
        launcherViews.values.forEach {
            if (properties.isFloating) ViewStyler.setVisible(it.bubbleView) else ViewStyler.setGone(it.bubbleView)
        }
        val holder = getLauncherHolder()
        val params = holder?.quaternaryLayoutParams
        if (holder == null || params == null) {
            AppStyle.setLauncherVisibility(getDismissDelay(), !properties.isFloating, properties.position)
            return
        }
        // The windows move to the place the properties give (the toggle back from a slide-out's rise), then
        // LauncherPosAnimationListener shows the toggle (anchored) or hides it (floating).
        val fromY = params.y
        val toY = WindowManager.LayoutParams().also { placeAtDefault(it) }.y
        val toggle = holder.binding?.view
        val fromTranslation = toggle?.translationY ?: 0f
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200
            addUpdateListener {
                params.y = fromY + ((toY - fromY) * it.animatedFraction).toInt()
                toggle?.translationY = fromTranslation * (1 - it.animatedFraction)
                updateLauncherViewLayout(holder)
                SyncWindowPositionsAction(holder, params)()
            }
            val offset = Ref.FloatRef().apply { element = getDismissDelay() }
            addListener(LauncherPosAnimationListener(holder, offset, properties.isFloating, properties.position))
        }.start()
    }

    /** Shows the launcher over a host activity; logs each call to trace the launcher's life. */
    fun showLauncherWithTrace(activity: Activity?) {
        LiveChatUtil.log("LauncherLogs showLauncher ${activity?.javaClass?.name}")
        if (activity == null || activity is LiveChatActivity || activity.isFinishing) return
        currentActivityRef = WeakReference(activity)
        if (badgeReceiverOf !== application) {
            LocalBroadcastManager.getInstance(application).registerReceiver(badgeReceiver, IntentFilter("receivelivechat"))
            badgeReceiverOf = application
        }
        val holder = launcherViews.getOrPut(activity.hashCode()) { LauncherHolder.create(activity) }
        attachLauncherViews(holder)
        // Another activity's slide-out leaves this bubble in the hidden pose (slid down, still shown): it comes
        // back as one that slid out itself.
        holder.bubbleView?.takeIf { it.visibility == View.VISIBLE && it.translationY != 0f && !launcherHidden }
            ?.let { ViewStyler.setGone(it) }
        if (isFloatingLauncherMode() && holder.bubbleView?.visibility == View.GONE) slide(show = true)
    }

    /** Takes the launcher off an activity that is going away. */
    fun removeLauncher(activity: Activity) {
        val key = activity.hashCode()
        launcherViews.remove(key)?.let { holder ->
            holder.dismissBinding.takeIf { it.parent != null }?.let { holder.windowManager.removeViewImmediate(it) }
        }
        LauncherViewCache.removeLauncherViewsFor(key)
        if (currentActivity === activity) currentActivityRef = null
    }

    /** Adds the holder's window over its activity, if that activity shows the launcher now. */
    internal fun attachLauncherViews(holder: LauncherHolder) {
        val root = holder.secondaryLayoutParams ?: return
        if (holder.activityKey != currentActivity?.hashCode() || root.parent != null) return
        holder.windowManager.addView(root, holder.quaternaryLayoutParams)
    }

    internal fun updateLauncherViewLayout(holder: LauncherHolder) {
        val root = holder.secondaryLayoutParams ?: return
        if (root.parent != null) holder.windowManager.updateViewLayout(root, holder.quaternaryLayoutParams)
    }

    /** The bottom-end corner of the screen. */
    internal fun placeAtDefault(params: WindowManager.LayoutParams) {
        val helper = ContextHelperFactory()
        params.x = application.resources.displayMetrics.widthPixels - helper.launcherSize
        params.y = getLauncherMaxY()
        // The toggle anchored to the top stands its offset (the launcher's margin) below the top edge.
        if (launcherPropertiesField?.let { !it.isFloating && it.position == MobilistenToggleFAB.Position.Top } == true) {
            params.y = getDismissDelay().toInt()
        }
    }

    internal fun openChat(context: Context) {
        slide(show = false)
        val intent = Intent(context, ChatActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun slide(show: Boolean, clearOthers: Boolean = false) {
        scope.launch {
            LaunchInMutexAction(if (show) "show" else "hide") {
                SlideAnimationAction(false, show, clearOthers).run { invoke() }
            }.run { invoke() }
        }
    }
}
