/*
 * Drives the floating launcher over Robolectric activities and checks where its window sits, how
 * it reacts to touches and how it hides and comes back. Before each test, Host.start runs and a
 * HostActivity is set up. LauncherViewCache.viewsFor then gives that activity's root, fab and
 * toggle views. Animations and posted work run only when the main looper is idled, so tests call
 * idle after each step that starts one. Every test must leave host in a state that finish can
 * pause, stop and destroy.
 */
package app.fab

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB
import com.zoho.livechat.android.ui.activities.ChatActivity
import java.time.Duration
import launcher.LauncherViewCache
import livechat.ui.view.ViewStyler
import livechat.ui.view.applyRippleBackground
import livechat.ui.view.isGone
import livechat.ui.view.setMargins2
import livechat.ui.view.setRoundedBackground
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import start.Host

/** A host app's screen. */
class HostActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * Some tests destroy the first activity and then assign a new controller here, so finish still
     * has a live activity to tear down.
     */
    private lateinit var host: ActivityController<HostActivity>

    @Before
    fun start() {
        Host.start()
        host = Robolectric.buildActivity(HostActivity::class.java).setup()
        // Runs the tasks posted during setup, so the launcher window is attached before a test
        // body starts.
        idle(0)
    }

    @After
    fun finish() {
        host.pause().stop().destroy()
    }

    /**
     * Advances the main looper by the given time, running posted tasks and animation frames that
     * fall due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun views() = LauncherViewCache.viewsFor(host.get())

    private fun windowParams() = views().root.layoutParams as WindowManager.LayoutParams

    /**
     * Down time and event time are the same and meta state is 0. The coordinates are relative to
     * the view, so a DOWN and UP at one spot make a tap.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun launcherShowsOverHostActivitiesOnly() {
        // On a host activity the root is attached to a window, with the fab shown and the toggle
        // hidden by default.
        val root = views().root
        assertTrue(root.isAttachedToWindow)
        assertEquals(View.VISIBLE, views().fab.view.visibility)
        assertEquals(View.GONE, views().toggle.view.visibility)

        // ChatActivity still gets a cached view set, but its root has no parent, so the launcher
        // is not shown over the chat.
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        assertNull(LauncherViewCache.viewsFor(chat.get()).root.parent)
        chat.pause().stop().destroy()

        // Destroying the host detaches its root, and a fresh host is built so finish has one to
        // destroy.
        host.pause().stop().destroy()
        assertNull(root.parent)
        host = Robolectric.buildActivity(HostActivity::class.java).setup()
    }

    @Test
    fun tapOpensTheChat() {
        val bubble = views().fab.view
        touch(bubble, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(bubble, MotionEvent.ACTION_UP, 20f, 20f)
        // A tap starts ChatActivity from the host. Idling 500 ms lets the hide animation end
        // before finish runs.
        assertEquals(ChatActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
        idle(500)
    }

    @Test
    fun launcherSlidesOutAndBackIn() {
        val bubble = views().fab.view
        touch(bubble, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(bubble, MotionEvent.ACTION_UP, 20f, 20f)
        // isLauncherHiddenState is true while the slide-out runs. It turns false after the 500 ms
        // idle, when the fab is already GONE.
        assertTrue(LauncherManager.isLauncherHiddenState())
        idle(500)
        assertEquals(View.GONE, bubble.visibility)
        assertFalse(LauncherManager.isLauncherHiddenState())

        // Resuming the host makes the fab visible and starts a slide-in. When it ends, the fab is
        // at translationY 0 with a fully opaque background.
        host.pause().resume()
        assertEquals(View.VISIBLE, bubble.visibility)
        assertTrue(LauncherManager.isLauncherHiddenState())
        idle(500)
        assertEquals(0f, bubble.translationY)
        assertEquals(1f, views().fab.background.alpha)
        assertFalse(LauncherManager.isLauncherHiddenState())
    }

    @Test
    fun launcherOfTheActivityBelowComesBackWhenItIsOnTopAgain() {
        val below = views().fab.view
        // The first host is stopped but not destroyed, so its launcher views stay cached while a
        // second host sits on top.
        host.pause().stop()
        val top = Robolectric.buildActivity(HostActivity::class.java).setup()
        idle(0)
        val bubble = LauncherViewCache.viewsFor(top.get()).fab.view
        touch(bubble, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(bubble, MotionEvent.ACTION_UP, 20f, 20f)
        idle(500)
        // Tapping the top launcher also moves the launcher of the activity below away from its
        // resting place.
        assertTrue(below.translationY != 0f)

        top.pause().stop().destroy()
        // Restarting and resuming the lower host brings its launcher back fully in place once the
        // animation has run.
        host.restart().resume()
        idle(500)
        assertEquals(View.VISIBLE, below.visibility)
        assertEquals(0f, below.translationY)
    }

    @Test
    fun anchoredTopToggleShowsAloneOnTheNextActivity() {
        // With these properties, the current activity and the next one both show only the toggle.
        // Each 500 ms idle lets the change and the new activity's setup finish before the checks.
        LauncherManager.setLauncherProperties(LauncherProperties(false, MobilistenToggleFAB.Position.Top))
        idle(500)
        val next = Robolectric.buildActivity(HostActivity::class.java).setup()
        idle(500)
        listOf(views(), LauncherViewCache.viewsFor(next.get())).forEach {
            assertEquals(View.GONE, it.fab.view.visibility)
            assertEquals(View.VISIBLE, it.toggle.view.visibility)
            // The window y of this top-anchored toggle is asserted to equal getDismissDelay as an
            // int.
            assertEquals(LauncherManager.getDismissDelay().toInt(), (it.root.layoutParams as WindowManager.LayoutParams).y)
        }
        next.pause().stop().destroy()
        // Default properties are restored, so later tests see the fab again.
        LauncherManager.setLauncherProperties(LauncherProperties())
        idle(500)
    }

    @Test
    fun draggedLauncherSnapsBack() {
        val bubble = views().fab.view
        val startX = windowParams().x
        val startY = windowParams().y
        touch(bubble, MotionEvent.ACTION_DOWN, 20f, 20f)
        // Moving from (20, 20) to (-80, -180) is a drag of -100 and -200 pixels, and the window
        // follows by exactly those amounts.
        touch(bubble, MotionEvent.ACTION_MOVE, -80f, -180f)
        assertEquals(startX - 100, windowParams().x)
        assertEquals(startY - 200, windowParams().y)

        // Releasing after a drag snaps the window back to its start position and starts no
        // activity, so a drag is not taken as a tap.
        touch(bubble, MotionEvent.ACTION_UP, -80f, -180f)
        idle(500)
        assertEquals(startX, windowParams().x)
        assertEquals(startY, windowParams().y)
        assertNull(shadowOf(host.get()).nextStartedActivity)
    }

    @Test
    fun viewStylingHelpers() {
        val view = View(host.get())
        FrameLayout(host.get()).addView(view, ViewGroup.MarginLayoutParams(10, 10).apply { setMargins(1, 2, 3, 4) })
        // setMargins2 changes only the named side and keeps left 1, right 3 and bottom 4.
        view.setMargins2(top = 20)
        val margins = view.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(1, 20, 3, 4), listOf(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin))

        // The rounded background takes the given radius and colour, and the view is clipped to its
        // outline.
        view.setRoundedBackground(12, color = 0xFF112233.toInt(), strokeWidth = 0)
        val rounded = view.background as GradientDrawable
        assertEquals(12f, rounded.cornerRadius)
        assertEquals(0xFF112233.toInt(), rounded.color!!.defaultColor)
        assertTrue(view.clipToOutline)

        // The ripple replaces the rounded background. Its first layer is a GradientDrawable with
        // radius 8, and its effect colour is non-zero.
        view.applyRippleBackground(0xFF445566.toInt(), radius = 8)
        val ripple = view.background as RippleDrawable
        assertEquals(8f, (ripple.getDrawable(0) as GradientDrawable).cornerRadius)
        assertTrue(ripple.effectColor.defaultColor != 0)

        // ViewStyler changes the same visibility that isGone reads.
        ViewStyler.setGone(view)
        assertTrue(view.isGone)
        ViewStyler.setVisible(view)
        assertFalse(view.isGone)
    }
}
