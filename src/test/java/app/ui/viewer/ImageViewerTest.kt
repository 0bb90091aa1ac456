/*
 * Drives the image viewer activity under Robolectric over messages stored through
 * MessageRepository. It checks paging, the toolbar title and date, sharing through a chooser and a
 * file provider, and saving to Downloads. Saving is tested both through MediaStore and, with
 * SDK_INT forced to P, through the storage permission flow. setUp stores four messages in one chat
 * before any viewer opens, and open() waits until the pager holds two pages. close() takes the
 * last opened viewer through pause, stop and destroy.
 */
package app.ui.viewer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import app.repository.MessageRepository
import app.resources2.ViewResourceIds
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity
import com.zoho.livechat.android.ui.ImagePager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import res.R
import start.Host

/** The image viewer, opened as the chat screen opens it on an image message. */
@RunWith(RobolectricTestRunner::class)
class ImageViewerTest {
    /**
     * The host's files directory, set again in each setUp. storeImage builds every path from it,
     * so it must be set before the first store.
     */
    private lateinit var files: File
    /**
     * One timestamp for the whole test, shared by the stored messages and the intent's time extra,
     * so the "Today" subtitle lines up with them.
     */
    private val now = System.currentTimeMillis()
    /**
     * Stays null until open() runs, so close() tears down only a viewer that was opened.
     */
    private var viewer: ActivityController<MobilistenImageViewerActivity>? = null

    /**
     * Inserts a message whose extras point at name inside files. With onDevice false the path is
     * recorded but no file is written. type picks an image or a file message.
     */
    private fun storeImage(id: String, name: String, time: Long, onDevice: Boolean = true, type: String = "image"): File {
        val file = File(files, name)
        if (onDevice) file.writeText("image $id")
        MessageRepository().insertMessage(MessageEntity(null, "conv-1", "chat-1", "v-1", "v-1", type, 1, id, id, null,
            attachment = """{"fileName":"$name"}""", extras = """{"localFilePath":"${file.absolutePath}"}""", time = MessageEntity.Time(time)))
        return file
    }

    @Before
    fun setUp() {
        // A started process has no file provider roots of an earlier test's data folder.
        (ReflectionHelpers.getStaticField<Any>(FileProvider::class.java, "sCache") as MutableMap<*, *>).clear()
        files = Host.start().filesDir
        storeImage("m-1", "old.png", 1578225600000L) // Jan 5 2020
        // m-2 has a path but no file behind it, so the viewer must leave it out.
        storeImage("m-2", "gone.png", now - 1000, onDevice = false)
        // The chat list shows a picture sent as a file (the tapped one); a file that is no image has no page.
        storeImage("m-3", "new.png", now, type = "file")
        // With m-2 and this one left out, the pages are m-1 then m-3, ordered by time.
        storeImage("m-4", "terms.pdf", now - 500, type = "file")
    }

    // The lifecycle tracking's state outlives a test; a viewer left open would count as on screen.
    @After
    fun close() {
        // The null checks skip teardown for a test that never called open().
        viewer?.pause()?.stop()?.destroy()
    }

    /** Opens the viewer on m-3 with the extras the chat screen gives, once its pages are read. */
    private fun open(): MobilistenImageViewerActivity {
        // display_name carries an HTML entity, and the title assertion expects it decoded to "Tom
        // & Jerry".
        val intent = Intent(Host.start(), MobilistenImageViewerActivity::class.java)
            .putExtra("chat_id", "chat-1").putExtra("message_id", "m-3").putExtra("time", now)
            .putExtra("file_path", File(files, "new.png").absolutePath).putExtra("file_name", "new.png")
            .putExtra("display_name", "Tom &amp; Jerry").putExtra("clip_rect", Rect(0, 0, 10, 10))
        // setup() takes the activity through create, start and resume to visible. The controller
        // is kept so close() can tear it down.
        val activity = Robolectric.buildActivity(MobilistenImageViewerActivity::class.java, intent).setup().also { viewer = it }.get()
        val deadline = System.currentTimeMillis() + 60_000
        // Idling the main looper lets the pages read in the background reach the adapter. After 60
        // seconds the loop gives up without failing and leaves the count assertion to report it.
        while (pager(activity).adapter!!.count < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return activity
    }

    /**
     * Views are found by the numeric ids held in ViewResourceIds.
     */
    private fun pager(activity: MobilistenImageViewerActivity) = activity.findViewById<ImagePager>(ViewResourceIds.viewResLowH5)
    private fun toolbar(activity: MobilistenImageViewerActivity) = activity.findViewById<Toolbar>(ViewResourceIds.viewResM3)
    /**
     * Runs the menu item's action as a tap would, without drawing the menu.
     */
    private fun tap(activity: MobilistenImageViewerActivity, item: Int) = toolbar(activity).menu.performIdentifierAction(item, 0)

    @Test
    fun pagesThroughTheChatsImagesWithTitleAndDate() {
        val activity = open()
        // Images not on the device are left out; the viewer opens on the tapped one.
        assertEquals(2, pager(activity).adapter!!.count)
        // Index 1 is m-3, the tapped and newest image, after m-1 at index 0.
        assertEquals(1, pager(activity).currentItem)
        assertEquals("Tom & Jerry", toolbar(activity).title.toString())
        // Only the prefix is checked, because the time part depends on when the test runs.
        assertTrue(toolbar(activity).subtitle.toString().startsWith("Today, "))

        pager(activity).setCurrentItem(0, false)
        // Changing the page moves the activity's current message id and file name to that page's
        // message.
        assertEquals("m-1", activity.messageId)
        assertEquals("old.png", activity.fileName)
        // The subtitle doubles as the failure message, so a wrong format shows in the report.
        // Older dates show month, two-digit day and two-digit year instead of "Today".
        assertTrue(toolbar(activity).subtitle.toString(), toolbar(activity).subtitle.toString().startsWith("Jan 05, 20, "))
        // The viewer writes the shown page's message id back into its own intent.
        assertEquals("m-1", activity.intent.getStringExtra("message_id"))
    }

    @Test
    fun sharesTheImageThroughTheChooser() {
        val activity = open()
        // Share wraps an ACTION_SEND in ACTION_CHOOSER, with the file as EXTRA_STREAM.
        tap(activity, R.id.image_viewer_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The authority is the package name plus ".siqfileprovider". Reading the URI back gives
        // the stored text, which proves it resolves to the file in files.
        assertEquals("${activity.packageName}.siqfileprovider", uri.authority)
        assertEquals("image m-3", activity.contentResolver.openInputStream(uri)!!.bufferedReader().readText())
    }

    @Test
    fun downloadsTheImageToDownloads() {
        val activity = open()
        val written = ByteArrayOutputStream()
        // The shadow resolver returns this stream for that Downloads row, so the bytes the viewer
        // writes can be read back.
        shadowOf(activity.contentResolver).registerOutputStream(android.net.Uri.parse("content://media/external/downloads/1"), written)
        tap(activity, R.id.image_viewer_download)
        assertEquals("image m-3", written.toString())
        // Exactly one insert is expected: into Downloads, with the file's name and the Downloads
        // relative path.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("new.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(Environment.DIRECTORY_DOWNLOADS, insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(activity.getString(R.string.image_viewer_download_done), ShadowToast.getTextOfLatestToast())
    }

    /** Runs [block] as on Android P, where saving to Downloads needs the storage permission. */
    private fun belowQ(block: () -> Unit) {
        // The real level is saved so finally restores it even when block throws, and later code
        // sees the true SDK again.
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun belowQDownloadWaitsForTheStoragePermission() {
        // open() runs before belowQ, so the viewer is created at the default SDK and only the
        // download path sees P.
        val activity = open()
        belowQ {
            // The pre-Q path writes the file into the public Downloads directory.
            val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "new.png")
            val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            tap(activity, R.id.image_viewer_download)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(permission.toList(), request.requestedPermissions.toList())
            // Robolectric records the permission request without answering it, so the result is
            // fed in by hand. A denial shows a toast and writes no file.
            activity.onRequestPermissionsResult(request.requestCode, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
            assertEquals(activity.getString(R.string.image_viewer_storage_permission_denied), ShadowToast.getTextOfLatestToast())
            assertFalse(saved.exists())

            // A second tap asks for the permission again rather than acting on the denial.
            tap(activity, R.id.image_viewer_download)
            val again = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(again.requestCode, permission, intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals("image m-3", saved.readText())
        }
    }

    @Test
    fun belowQDownloadAfterTheGrantSavesThePageShown() {
        val activity = open()
        belowQ {
            // The page is switched before the tap, so the grant must save the page shown, m-1, not
            // the one the viewer opened on.
            pager(activity).setCurrentItem(0, false)
            tap(activity, R.id.image_viewer_download)
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            assertEquals("image m-1", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "old.png").readText())
        }
    }
}
