/*
 * Checks that AnalyticsHelper writes, reads and reports preference changes after Host.start.
 * observe returns a flow of (key, old value, new value) triples. The collector starts
 * UNDISPATCHED, so it is already waiting on first() before the first write.
 */
package app.preferences2

import app.preferences.PreferenceKey
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Host

@RunWith(RobolectricTestRunner::class)
class AnalyticsHelperTest {
    @Test
    fun preferencesAreSetReadAndObserved() = runBlocking {
        Host.start()
        val key = PreferenceKey.IsLoggerEnabled
        @Suppress("UNCHECKED_CAST")
        val changes = AnalyticsHelper.observe(key).getValueOrNull() as Flow<Triple<PreferenceKey?, Any?, Any?>>
        // UNDISPATCHED runs the coroutine up to its first suspension at once. If it were queued,
        // the write below could happen first and the change would be missed.
        val change = async(start = CoroutineStart.UNDISPATCHED) { changes.first() }
        AnalyticsHelper.setBoolean(key, true).getFlow()
        // The key had no earlier value, so the middle of the triple is null.
        assertEquals(Triple(key, null, true), change.await())
        assertTrue(AnalyticsHelper.getBoolean(key))

        AnalyticsHelper.setLong(PreferenceKey.CallsQueuePosition, 3L).getFlow()
        AnalyticsHelper.setString(PreferenceKey.OngoingConversationContextAppStatus, "online")
            .putStringSet(PreferenceKey.OngoingConversationContextRequestedMessages, setOf("a", null)).getFlow()
        assertEquals(3L, AnalyticsHelper.getLongOrDefault(PreferenceKey.CallsQueuePosition, 0L))
        assertEquals("online", AnalyticsHelper.getString(PreferenceKey.OngoingConversationContextAppStatus))
        assertEquals(setOf("a"), AnalyticsHelper.getStringSet(PreferenceKey.OngoingConversationContextRequestedMessages, null))
        // A key that was never written returns the given default, here 7.
        assertEquals(7L, AnalyticsHelper.getLongOrDefault(PreferenceKey.AudioOutgoingUIShown, 7L))
    }
}
