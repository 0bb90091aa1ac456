/*
 * Runs the chat screen against a local ChatServer holding an operator's file or audio message.
 * putFile builds each one from a stored past text message that is turned into an attachment. Each
 * test sets up the activity, uses firstRow to wait for the expected holder type at position 0,
 * clicks it to download, and then opens or plays the file. Rows are fetched again after each
 * settle because the list may bind them anew. Teardown releases the audio player, destroys the
 * activity unless a test already did, and stops the server.
 */
package app.chat.cards

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.color.AudioPlayerUtil
import app.color.FileNameGenerator
import app.color.PlaybackProgressRegistry
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import server.ChatServer
import start.Host
import start.ongoingChat
import start.startVisitor

/** An operator's file and audio messages in an ongoing chat: fetched from the server, then opened or played. */
@RunWith(RobolectricTestRunner::class)
class MediaHoldersTest {
    private val server = ChatServer("media-secret")
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ChatActivity>

    @Before
    fun start() {
        // A started process keeps no file provider paths of an earlier one (a test's own folders).
        @Suppress("UNCHECKED_CAST")
        (ReflectionHelpers.getStaticField<Any>(FileProvider::class.java, "sCache") as MutableMap<*, *>).clear()
        Host.startVisitor(server, "media-secret")
        controller = Robolectric.buildActivity(ChatActivity::class.java, Host.ongoingChat())
    }

    @After
    fun stop() {
        AudioPlayerUtil.release()
        if (!controller.get().isDestroyed) controller.pause().stop().destroy()
        server.stop()
    }

    /** The operator sends [fileName] ([content]) as a message of [type]; gives its id. */
    private fun putFile(type: String, fileName: String, content: ByteArray): String {
        server.media.putFile("files/$fileName", content)
        // The past message is stored as text. Its type is then changed, and its message text is
        // replaced by an attachment whose size is the content's byte count and whose url is the
        // media path.
        val id = server.messages.putPastMessage("conv1", "op-1", "Operator", "")
        server.messages.messages("conv1").last().apply {
            addProperty("type", type)
            remove("message")
            add("attachment", JsonParser.parseString("""{"fileName":"$fileName","size":${content.size},"url":"files/$fileName"}"""))
        }
        return id
    }

    private inline fun <reified T> ChatActivity.firstRow(): T {
        val list = findViewById<RecyclerView>(R.id.siq_chat_list)
        Host.settle { list.findViewHolderForAdapterPosition(0) is T }
        return list.findViewHolderForAdapterPosition(0) as T
    }

    @Test
    fun fileIsDownloadedThenOpened() {
        val id = putFile("file", "report.pdf", "%PDF-1.4 report".toByteArray())
        val screen = controller.setup().get()
        // The first click downloads. The row is expected to show its uploaded container once done,
        // and the server to have served only that path.
        screen.firstRow<AttachmentViewHolder>().attachmentRoot.performClick()
        Host.settle { screen.firstRow<AttachmentViewHolder>().uploadedContainer.visibility == View.VISIBLE }
        assertEquals(listOf("files/report.pdf"), server.media.served())

        // A second click on the downloaded row opens it with a view intent, typed as a PDF from
        // the file's extension.
        screen.firstRow<AttachmentViewHolder>().attachmentRoot.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        // The viewer is given the file fetched into the component's folder.
        val file = FileNameGenerator.getFileFromDisk(FileNameGenerator.getFileName("report.pdf", id.toLong()))
        // The file name comes from the original name and the numeric message id, which is why
        // putFile returns the id.
        assertEquals(file.name, opened.data!!.lastPathSegment)
        assertEquals("%PDF-1.4 report", file.readText())
    }

    @Test
    fun fileTheServerCannotGiveCanBeAskedForAgain() {
        putFile("file", "gone.pdf", "x".toByteArray())
        // Replacing the content with zero bytes makes the download shorter than the size of 1
        // given in the message.
        server.media.putFile("files/gone.pdf", ByteArray(0))
        val screen = controller.setup().get()
        screen.firstRow<AttachmentViewHolder>().attachmentRoot.performClick()
        // A file shorter than the message says is not kept: once the download ends, the row offers it again.
        val offered = { row: AttachmentViewHolder -> row.downloadContainer.visibility == View.VISIBLE && row.attachmentRoot.hasOnClickListeners() }
        Host.settle { server.media.served().isNotEmpty() && offered(screen.firstRow()) }
        val row = screen.firstRow<AttachmentViewHolder>()
        assertEquals(View.VISIBLE, row.downloadContainer.visibility)
        assertTrue(row.attachmentRoot.hasOnClickListeners())
    }

    @Test
    fun audioIsDownloadedThenPlaysWithItsProgress() {
        // The clip's bytes are arbitrary: its duration comes only from the shadow metadata and
        // media info registered for the path the download will use.
        val id = putFile("audio", "note.mp3", ByteArray(2048) { it.toByte() })
        // What the device's media framework would read from the clip: five seconds long.
        val path = FileNameGenerator.getFileFromDisk(FileNameGenerator.getFileName("note.mp3", id.toLong())).absolutePath
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(java.io.File(path))), ShadowMediaPlayer.MediaInfo(5000, 0))
        val screen = controller.setup().get()
        // The first tap downloads. The bar's max then becomes the 5000 ms duration, and the label
        // reads 0:05.
        screen.firstRow<AudioMessageViewHolder>().playContainer.performClick()
        Host.settle { screen.firstRow<AudioMessageViewHolder>().progressSeekBar.max == 5000 }
        assertEquals("0:05", screen.firstRow<AudioMessageViewHolder>().durationText.text.toString())

        screen.firstRow<AudioMessageViewHolder>().playContainer.performClick()
        // The second tap plays. Waiting for at least 1000 ms of progress makes the label's first
        // four characters read 0:01.
        Host.settle { screen.firstRow<AudioMessageViewHolder>().progressSeekBar.progress >= 1000 }
        assertTrue(AudioPlayerUtil.getPlayingKey() != null)
        assertEquals("0:01", screen.firstRow<AudioMessageViewHolder>().durationText.text.toString().take(4))

        // A drag while the clip plays goes on playing from the new place.
        val bar = screen.firstRow<AudioMessageViewHolder>().progressSeekBar
        // The listener is called directly with fromUser true, as a drag would, to move playback to
        // 3000 ms.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 3000, true)
        Host.settle { screen.firstRow<AudioMessageViewHolder>().progressSeekBar.progress >= 3000 }
        assertTrue(AudioPlayerUtil.isPlaying(AudioPlayerUtil.getPlayingKey()))
        assertTrue(screen.firstRow<AudioMessageViewHolder>().progressSeekBar.progress >= 3000)

        // Closed, the screen leaves no row listening for the clip.
        val key = AudioPlayerUtil.getPlayingKey()!!
        // Destroying here means stop skips its own destroy, through the isDestroyed check.
        controller.pause().stop().destroy()
        // No progress listener may stay registered under the playing key once the screen is gone.
        assertNull(PlaybackProgressRegistry.getListener(key))
    }
}
