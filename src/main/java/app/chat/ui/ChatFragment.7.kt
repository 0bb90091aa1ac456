package app.chat.ui

import base.BaseChatFragment
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import app.color.DepartmentHelper
import app.color.FileNameGenerator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import permissions.PermissionType
import features.FeatureGate
import livechat.ui.view.gone
import livechat.ui.view.isValid
import livechat.ui.view.orFalse
import livechat.ui.view.orZero
import clock.ChatClock
import types.ExtrasType
import adapters.MessageTextBinder
import holders.AttachmentViewHolder
import holders.ChatViewHolder
import kotlinx.coroutines.launch
import java.io.File

class ChatFragment : BaseChatFragment(),
    View.OnClickListener,
    TextWatcher,
    CardActionListener,
    ChatActionListener,
    View.OnTouchListener,
    CardResultListener,
    ChatStateListener,
    ChatScrollListener {

    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null

    private var adapter: MessageTextBinder? = null

    private var chat: SalesIQChat? = null

    var handler: Handler? = null
    private var footerViewHolder: AttachmentViewHolder? = null
    private var retryCount = 0
    private var lastTypingTime: Long = 0
    private var messageCount = 0
    var dialogView: View? = null
    private var isMessageLoaded = false

    private var messageHandler: TimerHandler? = null

    companion object

    class MessageScrollData(val message: Message, val position: Int)
    class ScrollHistory {
        internal val maxSize: Int
            get() = 3

        // holds message and position
        val history by lazy { mutableListOf<MessageScrollData>() }

        /**
         * Keeps at most three entries. Once full, the oldest entry is dropped before the new one
         * is appended, so pop() always returns the newest.
         */
        fun push(messageData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageData)
        }

        /**
         * Returns null on an empty history instead of throwing.
         */
        fun pop(): MessageScrollData? = if (history.isNotEmpty()) history.removeAt(history.size - 1) else null

        fun clear() = history.clear()
    }

    fun scrollToBottom(recyclerView: RecyclerView) {
        LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to full bottom " + recyclerView.childCount)
        if (recyclerView.childCount > 0) {
            val view = recyclerView.getChildAt(0)
            val totalItemLength = view.height
            val firstItemVisiblePosition = recyclerView.height

            LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to full bottom $totalItemLength $firstItemVisiblePosition")
            val visibleRect = Rect()
            // The first child is taller than the list itself, so the offset also adds the part of
            // the window that the keyboard or the visible frame takes up.
            if (totalItemLength > firstItemVisiblePosition) {
                val rootView = activity?.window?.decorView?.rootView
                rootView?.getWindowVisibleDisplayFrame(visibleRect)
                val screenHeight = rootView?.height.orZero()
                // With the keyboard up, this is the height it covers (screen height minus the
                // visible bottom). Otherwise it is the visible bottom itself.
                val difference = if (isKeyboardVisible()) screenHeight - visibleRect.bottom else visibleRect.bottom
                val offset = totalItemLength - firstItemVisiblePosition + difference
                val layoutManager = recyclerView.layoutManager
                // With exactly one item, the scroll is posted so it runs after the pending layout
                // pass. A null layout manager or any other count scrolls at once.
                if (layoutManager == null || layoutManager.itemCount != 1) {
                    LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to full bottom(Item count more than 1)")
                    recyclerView.scrollBy(0, offset)
                } else {
                    recyclerView.post { scrollToFullBottom(recyclerView, offset) }
                }
            } else {
                view.getLocalVisibleRect(visibleRect)
                LiveChatUtil.log(
                    "ChatRecyclerView: " + "Scrolling to full bottom " + totalItemLength + " " + firstItemVisiblePosition + " " + visibleRect.bottom + " " + visibleRect.top
                )
                // Scrolls only by the part of the first child that is still hidden below the
                // visible rect.
                val offset = totalItemLength - visibleRect.bottom
                val layoutManager = recyclerView.layoutManager
                if (layoutManager == null || layoutManager.itemCount != 1) {
                    LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to bottom(Item count more than 1)")
                    recyclerView.scrollBy(0, offset)
                } else {
                    recyclerView.post { scrollToVisibleBottom(recyclerView, offset) }
                }
            }
        }
    }

    fun onChatSelected(salesIQChat: SalesIQChat, msg: Message?, showWelcome: Boolean) {
        dialogView?.gone()
        dialogView = null
        lifecycleScope.launch {
            // The input is cleared even when the chat turns out to be invalid and nothing else
            // runs.
            chatViewHolder.messageInput().setText("")
            if (!salesIQChat.isValid()) return@launch

            var message = msg
            var hideInput = false

            val dept: Channel.Department? = DepartmentHelper.findDepartment(salesIQChat.deptid)

            if (message == null) message = chatViewModel.getFirstMessage(null, salesIQChat.chid)

            // An offline department with a positive waiting time skips all form and bind handling
            // below and takes the hideInput path.
            if (dept?.isOnline() == false && LiveChatUtil.getChatWaitingTime() > 0) {
                hideInput = true
            }

            if (!hideInput && message != null) {
                if (salesIQChat.deptid != null) {
                    val lastMessage = chatViewModel.getLastMessage(null, salesIQChat.chid)
                    // A chat whose last message failed is not bound, and its form context is left
                    // as it is.
                    if (lastMessage?.status != Message.f_2.Failure) {
                        LiveChatUtil.setFormContextCompleted()
                        bindChat(salesIQChat)
                    }
                } else if (chatViewModel.currentFormMessage != null) {
                    if (showWelcome) {
                        chatViewModel.addMessage(message)
                    }
                    setFormVisibility(salesIQChat.isTriggeredChat)
                } else if (FeatureGate.isEnabled(PermissionType.Chat)) {
                    // Reads the stored chat, not the salesIQChat argument, for the triggered flag.
                    // The callback starts a new coroutine so the suspending calls can run.
                    LiveChatUtil.syncFormConfiguration(chat?.isTriggeredChat.orFalse()) {
                        lifecycleScope.launch {
                            if (showWelcome) {
                                message?.let { chatViewModel.addMessage(it) }
                            }
                            setFormVisibility(salesIQChat.isTriggeredChat)
                        }
                    }
                }
            }
            if (hideInput) {
                if (showWelcome && message != null) {
                    // The `!!` is needed because message is a var captured by the callback lambda,
                    // so the compiler cannot smart-cast it after the null check.
                    chatViewModel.addMessage(message!!)
                }
                LiveChatUtil.setFormContextCompleted()
                fetchVisitorNameFromOuter(salesIQChat.chid)
            }
        }
    }

    fun buildFileMessage(
        file: File,
        mimeType: String?,
        fileSize: Long,
        fileName: String,
        sentTime: Long?
    ): Message? {
        val time = sentTime ?: ChatClock.now()
        val attachmentType: Message.g_2
        var duration: String? = null
        var leng = -1L
        var dimension: Message.Attachment.Dimension? = null
        // Only images up to 51,200,000 bytes get dimensions. inJustDecodeBounds fills outWidth and
        // outHeight without allocating pixels.
        if (fileSize <= 51200000L && mimeType != null && mimeType.contains("image")) {
            val bitmapOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inInputShareable = false
                inPurgeable = true
                inPreferredConfig = Bitmap.Config.ALPHA_8
                inDither = true
            }
            BitmapFactory.decodeFile(file.absolutePath, bitmapOptions)
            dimension = FileNameGenerator.getDimensions(bitmapOptions.outWidth, bitmapOptions.outHeight)
        }

        var videoError = false

        // Duration is read for both video and audio, and only when a usable context exists.
        if ((mimeType != null && (mimeType.contains("video")) || ((mimeType != null) && mimeType.contains("audio"))) && context.isValid()) {
            val mmr = MediaMetadataRetriever()
            kotlin.runCatching {
                mmr.setDataSource(context, Uri.fromFile(file))
            }.onFailure {
                LiveChatUtil.log(it)
                // A failed data source only downgrades video to File. Audio keeps its Audio type.
                videoError = true
            }
            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            //convert duration to minute:seconds
            leng = durationStr?.toLongOrNull() ?: -1L
            if (leng != -1L) {
                val elapsedSecs = leng / 1000
                val minutes = elapsedSecs / 60
                val seconds = elapsedSecs % 60
                val leadZeroMinute = if (minutes < 10) "0" else ""
                val leaderZeroSeconds = if (seconds < 10) "0" else ""
                duration = "$leadZeroMinute$minutes:$leaderZeroSeconds$seconds"
            } else {
                leng = -1
            }
        }

        // The checks run in order, so a mime type containing "image" is always treated as Image,
        // even if it also names video or audio.
        attachmentType = if (mimeType != null && (mimeType.contains("image"))) {
            Message.g_2.Image
        } else if (mimeType != null && (mimeType.contains("video")) && !videoError) {
            Message.g_2.Video
        } else if (mimeType != null && (mimeType.contains("audio"))) {
            Message.g_2.Audio
        } else {
            Message.g_2.File
        }
        // Returns null when createMessage yields no base message.
        val message = createMessage(chat, null, time, attachmentType)?.copy(
            attachment = Message.Attachment(
                contentType = mimeType,
                size = fileSize,
                fileName = fileName,
                localFilePath = file.absolutePath,
                dimensions = dimension,
                mimeType = mimeType
            ),
            extras = Message.Extras(
                file.absolutePath,
                file.name,
                fileSize,
                leng,
                duration,
                ExtrasType.Attachment
            )
        )

        return message
    }

    /**
     * Restarts the timer from the current time
     */
    fun resetInput() {
        lastTypingTime = System.currentTimeMillis()
        messageCount = 0
        isMessageLoaded = true
        chatViewHolder.timerView().setText("")
        // Sends message 0 to the timer handler after the state is reset.
        messageHandler?.sendEmptyMessage(0)
    }

    fun findLastVisiblePosition(): Int {
        // Falls back to m2() when i2() has no position. A null layout manager gives 0.
        val position = layoutManager?.i2()?.takeIf { it != RecyclerView.NO_POSITION }
            ?: layoutManager?.m2()

        return position.orZero()
    }

    internal inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Every message, whatever its what code, triggers a refresh on the main looper.
            refreshMessages()
        }
    }
}
