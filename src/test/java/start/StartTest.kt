/*
 * Checks component start-up under Robolectric. Starting the host registers activity lifecycle
 * tracking, and the default uncaught exception handler writes crash reports to files. Those files
 * are uploaded and deleted on the next Host.start. Each crash is handed straight to the installed
 * handler with a stack trace naming either a component class or a host class, and only the
 * component crashes produce a file. The upload tests poll the report directory and the server for
 * up to 60 s until both show the send.
 */
package start

import app.lifecycle.ActivityLifecycleTracker
import app.manager.ApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import reports.CrashReportFiles
import server.ChatServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = ChatServer("start-secret")

    @Before
    fun startServer() {
        Host.start(server)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun startRegistersLifecycleTracking() {
        assertTrue(MobilistenInitProvider.a.e() != null)
        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup()
        assertTrue(ActivityLifecycleTracker.isInForeground())
        assertFalse(ApplicationManager.isInBackground())
        // The application manager records the started activity's hash code, so the first entry
        // must match this screen.
        assertEquals(chat.get().hashCode(), ApplicationManager.activityHashCodes.first())

        // After pause and stop no activity is left started, so both trackers report the
        // background.
        chat.pause().stop()
        assertFalse(ActivityLifecycleTracker.isInForeground())
        assertTrue(ApplicationManager.isInBackground())
    }

    @Test
    fun crashIsStoredAndSentOnNextStart() {
        val crash = IllegalStateException("boom").apply {
            stackTrace = arrayOf(StackTraceElement("com.zoho.livechat.android.ui.activities.ChatActivity", "onCreate", "ChatActivity.kt", 14))
        }
        // The crash goes straight to the handler rather than being thrown, so the test thread
        // survives to check the written file.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(1, CrashReportFiles.listFiles().size)

        // A second start stands for the next process launch, which sends the stored reports.
        Host.start()
        val deadline = System.currentTimeMillis() + 60_000
        // Stops polling only when the server has the report and the directory is empty, meaning
        // the upload and the deletion have both happened.
        while ((server.crashReports().isEmpty() || CrashReportFiles.listFiles().isNotEmpty()) &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals("java.lang.IllegalStateException: boom", server.crashReports().single()["reason"].asString)
        assertTrue(CrashReportFiles.listFiles().isEmpty())
    }

    @Test
    fun onlyTheFiveSentCrashReportsAreDeleted() {
        repeat(6) { i ->
            val crash = IllegalStateException("boom $i").apply {
                stackTrace = arrayOf(StackTraceElement("com.zoho.livechat.android.ui.activities.ChatActivity", "onCreate", "ChatActivity.kt", 14))
            }
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            // Report files are named by the millisecond.
            Thread.sleep(2)
        }
        assertEquals(6, CrashReportFiles.listFiles().size)

        Host.start()
        val deadline = System.currentTimeMillis() + 60_000
        // Waits until at most one file remains, meaning one batch was sent and deleted.
        while (CrashReportFiles.listFiles().size > 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        // An extra half second lets a second upload, if one were made, reach the count checked
        // below.
        Thread.sleep(500)
        // One request carries five reports; the sixth stays for the next start.
        assertEquals(5, server.crashReports().size)
        assertEquals(1, CrashReportFiles.listFiles().size)
    }

    @Test
    fun crashOutsideTheComponentIsNotStored() {
        val crash = IllegalStateException("host").apply {
            // The trace names only a host class, so the handler does not treat the crash as the
            // component's.
            stackTrace = arrayOf(StackTraceElement("com.example.host.MainActivity", "onCreate", "MainActivity.kt", 3))
        }
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertTrue(CrashReportFiles.listFiles().isEmpty())
    }
}
