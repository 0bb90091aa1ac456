/*
 * Opens ChatActivity, starts a conversation, then has the server post two operator file messages:
 * a 4 by 4 PNG and a short text served as a PDF. After each attachment row is tapped once and its
 * file fetched, a further tap on the file row must launch an ACTION_VIEW intent through the app's
 * file provider. A tap on the image must start the image viewer with the chat id, message id, file
 * name and a local copy of the same bytes. start empties the file provider's static cache and
 * signs the visitor in before each test, and stop tears the screen down and stops the server.
 */
package app.chat.ui

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.AttachmentViewHolder
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity
import com.zoho.livechat.android.ui.activities.ChatActivity
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.ChatServer
import start.Host
import start.chatFragment
import start.send
import start.startVisitor

/** The operator's image and file in a chat opened from the screen: the image viewer and the file's app open them. */
@RunWith(RobolectricTestRunner::class)
class ChatOpenMediaTest {
    /**
     * Must match the secret start passes to Host.startVisitor.
     */
    private val server = ChatServer("open-secret")
    /**
     * Built with the test instance; the test's setup creates and resumes it, and stop takes it
     * through pause, stop and destroy.
     */
    private val controller = Robolectric.buildActivity(ChatActivity::class.java)

    @Before
    fun start() {
        // The file provider keeps no paths of an earlier test's folders.
        (ReflectionHelpers.getStaticField<Any>(FileProvider::class.java, "sCache") as MutableMap<*, *>).clear()
        Host.startVisitor(server, "open-secret")
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        server.stop()
    }

    @Test
    fun imageOpensInTheViewerAndAFileInItsApp() {
        val screen = controller.setup().get()
        screen.send("Hello there") { screen.chatFragment.chat?.visitorid != null }
        // The first message's conversation is the only one on the server, so single yields its id.
        val id = server.conversations().conversations().keys.single()
        // Encodes a 4 by 4 ARGB bitmap as PNG at quality 100; the server serves these bytes, and
        // the viewer's file is compared with them at the end.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.media.putFile("files/photo.png", png)
        // putFileMessage returns the message id, checked later against the viewer's message_id
        // extra; the size passed is the PNG's real byte count.
        val imageId = server.messages.putFileMessage(id, "op-1", "Olivia", "photo.png", png.size.toLong(), "files/photo.png")
        server.media.putFile("files/report.pdf", "%PDF-1.4 report".toByteArray())
        // 15 is the byte length of the text stored just above.
        server.messages.putFileMessage(id, "op-1", "Olivia", "report.pdf", 15, "files/report.pdf")
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        // Newest first: the report, then the photo; a tap fetches each.
        val row = { position: Int -> list.findViewHolderForAdapterPosition(position) as? AttachmentViewHolder }
        Host.settle { row(0)?.fileNameView?.text == "report.pdf" && row(1)?.fileNameView?.text == "photo.png" }
        row(0)!!.attachmentRoot.performClick()
        row(1)!!.attachmentRoot.performClick()
        // Waits until the report's downloaded container is visible and the photo's image has a
        // click listener, the states in which the next taps open them.
        Host.settle { row(0)!!.uploadedContainer.visibility == View.VISIBLE && row(1)!!.sideImageView.hasOnClickListeners() }

        row(0)!!.attachmentRoot.performClick()
        // The started intent is read back from the activity's shadow instead of being launched.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        // The URI's authority is the package name plus .siqfileprovider, and reading it through
        // the content resolver must return the text the server served.
        assertEquals("${screen.packageName}.siqfileprovider", opened.data!!.authority)
        assertEquals("%PDF-1.4 report", screen.contentResolver.openInputStream(opened.data!!)!!.reader().readText())

        row(1)!!.sideImageView.performClick()
        // nextStartedActivity takes intents off the queue in turn, so this returns the viewer's
        // intent, the file intent having been taken already.
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(MobilistenImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(screen.chatFragment.chat!!.chid, viewer.getStringExtra("chat_id"))
        assertEquals(imageId, viewer.getStringExtra("message_id"))
        assertEquals("photo.png", viewer.getStringExtra("file_name"))
        // The bytes at file_path must equal the served PNG, so the viewer gets the image
        // unchanged.
        assertArrayEquals(png, File(viewer.getStringExtra("file_path")!!).readBytes())
    }
}
