/*
 * Checks that a LoaderTimer built with 3000 and 1000 passes its ticks, and then a single finish
 * carrying the very message it was given, to a listener added before start(). The listener only
 * appends to two lists, so the asserts read what was delivered and in what order.
 */
package app.chat.model

import android.os.Looper
import app.resources2.ChatMessage
import com.zoho.livechat.android.listeners.LoaderTimerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoaderTimerTest {

    @Test
    fun timerForwardsTicksAndFinishWithItsMessage() {
        val message = ChatMessage("t", "s", "b", "a", "d", false, null, null, 0L, null)
        val ticks = mutableListOf<Int>()
        val finished = mutableListOf<ChatMessage>()
        val timer = LoaderTimer(3000, 1000, message)
        timer.addListener(object : LoaderTimerListener {
            override fun onTick(secondsLeft: Int) { ticks += secondsLeft }
            override fun onFinish(message: ChatMessage) { finished += message }
        })

        timer.start()
        // Robolectric runs main-looper callbacks only when the looper is advanced, so moving its
        // clock four seconds goes past the 3000 span and delivers the finish as well as the ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

        // The first tick is expected to report 3, the 3000 span counted in steps of 1000.
        assertEquals(3, ticks.first())
        assertSame(message, finished.single())
    }
}
