package app.chat.ui

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ClipData
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.FileUploadCardHolder
import app.color.FileNameGenerator
import com.google.gson.JsonParser
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ChatActivity
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import server.ChatServer
import start.Host
import start.canSend
import start.chatFragment
import start.ongoingChat
import start.startVisitor

/** The picker's side: files of the test's folder, as a documents provider tells of them (the bytes are registered per uri). */
class PickedFiles : ContentProvider() {
    /**
     * Returning true reports the provider as ready once it is registered.
     */
    override fun onCreate() = true
    private fun file(uri: Uri) = File(RuntimeEnvironment.getApplication().cacheDir, uri.lastPathSegment!!)
    /**
     * Gives one row with DISPLAY_NAME and SIZE, where the picked document's name and byte length
     * are read from; projection, selection and sort order are ignored.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
    /**
     * Only .png uris are images; every other name, video.pdf included, is reported as a PDF.
     */
    override fun getType(uri: Uri) = if (uri.toString().endsWith(".png")) "image/png" else "application/pdf"
    /**
     * The provider is read-only here: insert gives no uri, and update and delete touch no rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** Attachments in a conversation an operator took, sent from the chat screen to the stand-in's upload. */
@RunWith(RobolectricTestRunner::class)
class ChatAttachTest {
    private val server = ChatServer("attach-secret")
    /**
     * lateinit because the intent carrying the ongoing chat is built only in start().
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ChatActivity>

    @Before
    fun start() {
        Host.startVisitor(server, "attach-secret")
        // Builds the intent for an ongoing chat with rchatid set in the block; the tests then read
        // that conversation's messages on the server as conv1.
        val intent = Host.ongoingChat { rchatid = "rchat1" }
        // Registers PickedFiles under the test.files authority, the one document() puts into its
        // uris.
        Robolectric.setupContentProvider(PickedFiles::class.java, "test.files")
        // Only built here; each test calls setup() itself, after it has put any past messages on
        // the server.
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent)
    }

    @After
    fun stop() {
        // The activity is taken down before the server stops.
        controller.pause().stop().destroy()
        server.stop()
    }

    /** The first view of [type] under [view]. */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /** Taps the attachment button and then the chooser's [option]; gives the chooser's options and the picker's request (if one opened). */
    private fun choose(screen: Activity, option: Int): Pair<List<String>, Intent?> {
        // The tap opens a dialog holding the chooser list.
        screen.findViewById<View>(R.id.siq_chat_attachment_container).performClick()
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView, RecyclerView::class.java)!!
        // A RecyclerView in a dialog has no laid-out children until it is measured and laid out; a
        // width of exactly 1080 and a height of at most 1920 give it room for every option, so
        // childCount covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Each row is read as a TextView in list order, so option 1 is "Photos and videos" and
        // option 2 is "File".
        val options = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        list.getChildAt(option).performClick()
        // Null when the tapped option starts no activity for a result, as the screenshot option at
        // index 0 does.
        return options to shadowOf(screen).nextStartedActivityForResult?.intent
    }

    /** The picker's document [name] of [size] bytes, as the test's provider serves it. */
    private fun document(screen: Activity, name: String, size: Long): Uri {
        // setLength makes the file exactly size bytes long without writing its contents, so even
        // 51_200_000 bytes needs no buffer in the test.
        val file = File(screen.cacheDir, name).also { f -> RandomAccessFile(f, "rw").use { it.setLength(size) } }
        // The shadow resolver serves this file's bytes when the uri is opened; its name and size
        // still come from PickedFiles' query.
        return Uri.parse("content://test.files/$name").also { shadowOf(screen.contentResolver).registerInputStreamSupplier(it) { file.inputStream() } }
    }

    /** The picker gives back [name] (of [size] bytes). */
    private fun pick(screen: Activity, picker: Intent?, name: String, size: Long) =
        shadowOf(screen).receiveResult(picker!!, Activity.RESULT_OK, Intent().setData(document(screen, name, size)))

    /** The media preview window the screen shows over itself. */
    private fun preview(screen: Activity) =
        Shadow.extract<ShadowWindowManagerImpl>(screen.windowManager).views.firstOrNull { it.findViewById<View>(R.id.loading_preview_layout) != null }

    /**
     * Photo, then document, then an oversized document, all picked through the chooser; the
     * server's message count goes 1, 2 and stays 2.
     */
    @Test
    fun pickedFilesArePreviewedAndSentAndOneOverTheLimitIsNot() {
        val screen = controller.setup().get()
        val button = screen.findViewById<View>(R.id.siq_chat_attachment_container)
        // The attachment button gets its click listener only after setup has settled, so tapping
        // earlier would do nothing.
        Host.settle { button.hasOnClickListeners() }
        val (options, picker) = choose(screen, 1)
        assertEquals(listOf("Screenshot", "Photos and videos", "File"), options)
        assertEquals(Intent.ACTION_GET_CONTENT, picker!!.action)
        // The picker's result is delivered to the screen as if the user picked photo.png of 2048
        // bytes.
        pick(screen, picker, "photo.png", 2048)
        Host.settle { preview(screen) != null }
        // Tapping the loading_preview_layout view in the preview window is what sends the
        // attachment.
        preview(screen)!!.findViewById<View>(R.id.loading_preview_layout).performClick()
        Host.settle { server.messages.messages("conv1").isNotEmpty() }
        val sent = server.messages.messages("conv1").last()
        // The size sent to the server is the one PickedFiles reported, the file's 2048 bytes.
        assertEquals(2048, sent.getAsJsonObject("attachment").get("size").asInt)

        // A document from the file option: no picture to preview, sent all the same.
        pick(screen, choose(screen, 2).second, "terms.pdf", 4096)
        Host.settle { preview(screen) != null }
        preview(screen)!!.findViewById<View>(R.id.loading_preview_layout).performClick()
        Host.settle { server.messages.messages("conv1").size == 2 }
        assertEquals(4096, server.messages.messages("conv1").last().getAsJsonObject("attachment").get("size").asInt)

        // Over the size limit: the limit is shown and nothing is sent.
        pick(screen, choose(screen, 2).second, "video.pdf", 51_200_000)
        // 51_200_000 bytes is over the limit, so an AlertDialog comes up instead of the preview.
        Host.settle { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val limit = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals("Files larger than 47.68 MB can't be sent.", limit.toString())
        // A settle with no condition lets any queued upload run before the asserts check that none
        // was made.
        Host.settle()
        assertEquals(null, preview(screen))
        assertEquals(2, server.messages.messages("conv1").size)
    }

    /**
     * The screenshot option captures the activity opened before the chat screen and sends it as a
     * PNG image.
     */
    @Test
    fun screenshotOfTheHostScreenBeneathIsPreviewedAndSent() {
        // The host app's screen the chat was opened from.
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        // A blue full-size view gives the screenshot non-empty content.
        host.get().setContentView(View(host.get()).apply { setBackgroundColor(android.graphics.Color.BLUE) })
        val screen = controller.setup().get()
        val button = screen.findViewById<View>(R.id.siq_chat_attachment_container)
        Host.settle { button.hasOnClickListeners() }
        // The screenshot option starts no picker, so no activity result is involved.
        assertEquals(null, choose(screen, 0).second)
        Host.settle { preview(screen) != null }
        preview(screen)!!.findViewById<View>(R.id.loading_preview_layout).performClick()
        Host.settle { server.messages.messages("conv1").isNotEmpty() }
        val sent = server.messages.messages("conv1").last().getAsJsonObject("attachment")
        // The whole attachment JSON is the failure message, so a wrong name or size shows what was
        // sent.
        assertTrue(sent.toString(), sent.get("fileName").asString.endsWith(".png") && sent.get("size").asInt > 0)
        // The host activity is taken down here, since stop() only handles the chat screen's
        // controller.
        host.pause().stop().destroy()
    }

    /**
     * A bot card allowing pdf and png with limits 1 to 2 opens a picker for several files, and
     * each picked file is sent as its own message.
     */
    @Test
    fun fileUploadCardTakesFilesOfItsExtensions() {
        // The escaped dollar sign keeps "$bot" as literal text, not a Kotlin template.
        server.messages.putPastMessage("conv1", "\$bot", "Bot", "Your invoice and receipt, please")
        server.messages.messages("conv1").last().apply {
            addProperty("type", "widget_file_upload")
            add("meta", JsonParser.parseString("""{"inputCard":{"allowedFileExtensions":["pdf","png"],"minimumLimit":1,"maximumLimit":2}}"""))
        }
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        // The card is the first item in the chat list, so position 0 is polled until its holder is
        // a FileUploadCardHolder.
        Host.settle { list.findViewHolderForAdapterPosition(0) is FileUploadCardHolder }
        (list.findViewHolderForAdapterPosition(0) as FileUploadCardHolder).uploadButton.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        // The MIME types follow allowedFileExtensions in order: pdf gives application/pdf and png
        // gives image/png.
        assertEquals(listOf("application/pdf", "image/png"), picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // Both documents come back in one ClipData, the form a picker uses for a multiple
        // selection.
        val files = ClipData.newRawUri(null, document(screen, "invoice.pdf", 3000)).apply { addItem(ClipData.Item(document(screen, "receipt.png", 1000))) }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = files })
        // Three messages are the bot's card plus one per picked file.
        Host.settle { server.messages.messages("conv1").size == 3 }
        // drop(1) skips the card; the sizes come back in the order the files were picked.
        assertEquals(listOf(3000, 1000), server.messages.messages("conv1").drop(1).map { it.getAsJsonObject("attachment").get("size").asInt })
    }

    /**
     * With no limits in the card's meta, a single picked file is taken.
     */
    @Test
    fun fileUploadCardWithoutLimitsTakesASingleFile() {
        server.messages.putPastMessage("conv1", "\$bot", "Bot", "Your receipt, please")
        server.messages.messages("conv1").last().apply {
            addProperty("type", "widget_file_upload")
            add("meta", JsonParser.parseString("""{"inputCard":{"allowedFileExtensions":["pdf"]}}"""))
        }
        val screen = controller.setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.siq_chat_list)
        Host.settle { list.findViewHolderForAdapterPosition(0) is FileUploadCardHolder }
        (list.findViewHolderForAdapterPosition(0) as FileUploadCardHolder).uploadButton.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        // The result carries one uri in data, not in clipData.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(document(screen, "receipt.pdf", 1000)))
        // Two messages are the bot's card and the one file.
        Host.settle { server.messages.messages("conv1").size == 2 }
        assertEquals(listOf(1000), server.messages.messages("conv1").drop(1).map { it.getAsJsonObject("attachment").get("size").asInt })
    }

    /**
     * Holding the send control records a voice note; releasing in place sends it, and releasing
     * after sliding left cancels it.
     */
    @Test
    fun heldSendContainerRecordsAVoiceNoteSentOnReleaseOrCancelledBySliding() {
        // RECORD_AUDIO is granted up front so holding the control starts recording without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = controller.setup().get()
        Host.settle { screen.canSend() }
        val fragment = screen.chatFragment
        val send = screen.findViewById<View>(R.id.siq_chat_input_actions)
        // Every event has down and event time 0, y 10 and no meta state; only the action and x
        // change, and it goes straight to the send container.
        fun touch(action: Int, x: Float) = send.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x, 10f, 0))

        touch(MotionEvent.ACTION_DOWN, 500f)
        Host.settle { fragment.pageCount >= 1 } // a second recorded
        // The recorder (a shadow here) wrote the note.
        FileNameGenerator.getFileCache().directory.listFiles { f -> f.name.startsWith("Voice_note_") }!!.single().writeBytes(ByteArray(700))
        touch(MotionEvent.ACTION_UP, 500f)
        Host.settle { server.messages.messages("conv1").isNotEmpty() }
        // The only message on the server is the note, with the 700 bytes written above.
        assertEquals(700, server.messages.messages("conv1").single().getAsJsonObject("attachment").get("size").asInt)

        // Starting at x 900, the move to x 10 covers 890 pixels.
        touch(MotionEvent.ACTION_DOWN, 900f)
        Host.settle { fragment.pageCount >= 1 }
        touch(MotionEvent.ACTION_MOVE, 10f) // slid past a quarter of the screen
        touch(MotionEvent.ACTION_UP, 10f)
        Host.settle()
        // After the cancel the recording layout is hidden again, and the message count stays 1.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.siq_chat_recording_layout).visibility)
        assertEquals(1, server.messages.messages("conv1").size)
    }
}
