package app.chat.ui

import android.content.Context
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.base.BaseChatFragment
import app.chat.holders.ChatViewHolder
import app.chat.holders.InputViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.chat.util.FileNameHelper
import app.chat.util.inLiveChat
import app.chat.util.isBlankOrNull
import app.chat.util.tintDrawable
import app.color.CallState
import app.color.ChatSpanStyle
import app.color.ColorUtils
import app.config.AppStyle
import app.config.ChatClock
import app.chat.flow.ChatFlowController
import app.image.ImageLoader
import app.resources.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.InputStream

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener,
    ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {


    private val attachmentMenu: Lazy<AttachmentMenu> = lazy { AttachmentMenu() }
    private lateinit var chatViewModel: ChatViewModel
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var chat: SalesIQChat? = null
    private var inputViewHolder: InputViewHolder? = null
    private var inputText: String = ""

    private var scrollListener: MessagesScrollListener? = null

    class MessageScrollData(val message: Message, val position: Int)
    /**
     * Keeps at most the three most recent scroll positions; pushing a fourth drops the oldest, so
     * pop returns newest first.
     */
    private class ScrollHistory {
        private val maxSize = 3
        private val history: MutableList<MessageScrollData> by lazy { mutableListOf() }
        fun push(data: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(data)
        }

        /**
         * Returns null instead of throwing when the history is empty.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }

        fun clear() {
            history.clear()
        }

        fun getHistory(): MutableList<MessageScrollData> = history
    }

    /**
     * Bound to the main looper so handlePendingMessage runs on the UI thread. Every message
     * triggers it, whatever its what or arguments.
     */
    inner class PendingMessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            handlePendingMessage()
        }
    }

    private fun showMediaPreview(url: String?, mimeType: String?, stream: InputStream, time: Long) {
        lifecycleScope.launch {
            try {
                val previewView =
                    layoutInflater.inflate(R.layout.salesiq_attachment_view, null)
                val attachmentImage =
                    previewView.findViewById<ZoomableImageView>(R.id.salesiq_attachment_image)
                val closeIcon = previewView.findViewById<ImageView>(R.id.attachment_close)
                val loadingLayout =
                    previewView.findViewById<FrameLayout>(R.id.loading_preview_layout)
                loadingLayout.background =
                    ColorUtils.borderDrawable(
                        1,
                        ColorUtils.getAttrColor(loadingLayout.context, R.attr.siq_preview_border_color)
                    )
                val loadingProgress = previewView.findViewById<ImageView>(R.id.loading_progress)
                 tintDrawable(
                    loadingLayout.context,
                    R.drawable.ic_preview_loading,
                    Color.WHITE
                ).apply {
                    loadingProgress.setImageDrawable(this)
                }
                val loadingLabel = previewView.findViewById<TextView>(R.id.loading_preview_label)
                val typefaceSpan =
                    ChatSpanStyle(AppStyle.typeface)
                val spanTitle =
                    SpannableString(loadingLabel.context.getString(R.string.zls_attachment_preview_loading))
                spanTitle.setSpan(typefaceSpan, 0, spanTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                loadingLabel.text = spanTitle

                var file: File? = null
                // This timestamp is passed to the cache writer and also appears inside the cached
                // file's name. The click handler below relies on finding it in that name to swap
                // in a new one.
                var dstFile = ChatClock.now()
                val resultSpan =
                    ChatSpanStyle(AppStyle.typeface)


                            // Copying the stream into the cache happens on the IO dispatcher. The
                            // rest of the coroutine resumes on the main thread, where the views
                            // are touched.
                            withContext(Dispatchers.IO) {
                                file = fileCacheWriter(
                                    stream,
                                    url,
                                    dstFile
                                )
                            }
                            val mMediaMetadataRetriever = MediaMetadataRetriever()
                            var hasError = false;
                            // A retriever failure is only logged and recorded in hasError. It
                            // never aborts the preview.
                            try {
                                mMediaMetadataRetriever.setDataSource(file?.absolutePath)
                            } catch (th: Throwable) {
                                LiveChatUtil.log(th)
                                hasError = true
                            }
                            // Because && binds tighter than ||, an image mime type shows a preview
                            // even when hasError is set. Only video also requires the retriever to
                            // succeed. A null mime type always falls to the unsupported branch.
                            if (mimeType != null && mimeType.contains("image") || mimeType != null && mimeType.contains("video") && !hasError) {
                                val spanPreview = SpannableString(loadingLabel.context.getString(R.string.zls_tap_to_preview))
                                spanPreview.setSpan(
                                    resultSpan,
                                    0,
                                    spanPreview.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                loadingLabel.text = spanPreview
                                    ImageLoader.load(
                                        attachmentImage,
                                        file?.absolutePath,
                                        listener = imageLoadListener(attachmentImage),
                                        placeholderColor = ResourcesCompat.getColor(
                                            resources,
                                            R.color.preview_placeholder_color,
                                            context?.theme
                                        )
                                    )
                                attachmentImage.o(true)
                            } else {
                                val spanUnsupported = SpannableString(loadingLabel.context.getString(R.string.zms_file_type_not_supported))
                                spanUnsupported.setSpan(
                                    resultSpan,
                                    0,
                                    spanUnsupported.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                loadingLabel.text = spanUnsupported
                                attachmentImage.o(true)
                                attachmentImage.setImageDrawable(
                                    tintDrawable(
                                        requireContext(),
                                        R.drawable.ic_unsupported_file,
                                        Color.parseColor("#333333")
                                    )
                                )
                            }

                            // The preview is added as a full-screen window. FLAG_NOT_TOUCH_MODAL
                            // lets touches outside it reach the window behind, and
                            // FLAG_NOT_FOCUSABLE keeps key input away from it.
                            val params = WindowManager.LayoutParams()
                            params.height = WindowManager.LayoutParams.MATCH_PARENT
                            params.width = WindowManager.LayoutParams.MATCH_PARENT
                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                            params.flags =
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            val windowManager =
                                activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                            windowManager?.addView(previewView, params)

                            // Both the close icon and the send action remove the window
                            // immediately. Each is expected to run once per added preview.
                            closeIcon.setOnClickListener {
                                windowManager?.removeViewImmediate(previewView)
                            }

                            loadingLayout.setOnClickListener {
                                // A fresh timestamp replaces the old one in the cached file's name
                                val name =
                                    file?.name?.let {
                                        val dst2 = ChatClock.now()
                                        val renamed = it.replace(dstFile.toString(), dst2.toString(), false)
                                        dstFile = dst2
                                        renamed
                                    } ?: ""
                                // When the file is null, name is empty, and the rename check is
                                // skipped because currentFile is null.
                                val currentFile = file
                                if (currentFile != null && FileNameHelper.needsRename(currentFile, name)) {
                                    file = File(file?.parent, name)
                                }
                                // The preview is taken down before sending starts, so an exception
                                // from sendFileMessage is only logged and leaves no window behind.
                                windowManager?.removeViewImmediate(previewView)
                                try {
                                    sendFileMessage(
                                        stream,
                                        file,
                                        mimeType,
                                        time,
                                        url,
                                        dstFile
                                    )
                                } catch (th: Throwable) {
                                    LiveChatUtil.log(th)
                                }
                            }

            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
    }

    private fun showAttenderHint(isCalled: Boolean, name: String?) {
        lifecycleScope.launch {
            if (isChatEnabled()) {
                // An explicit name wins; otherwise the chat's attender name is used. If neither
                // exists, nothing is fetched.
                val finalName = name ?: chat?.attenderName
                if (finalName != null) {
                    refreshScrollButton()
                    val data = withContext(Dispatchers.IO) { chatMessageFetcherRetry(finalName) }
                    chatViewHolder.setSenderInfo(data)
                }
            } else {
                // When chat is disabled and this was not a call, the hint is just hidden.
                if (!isCalled) {
                    chatViewHolder.hintView.visibility = View.GONE
                    return@launch
                } else {
                    val v = chatViewHolder.hintView
                    val finalName = name ?: chat?.attenderName
                    if (finalName != null) {
                        refreshScrollButton()
                        val data = withContext(Dispatchers.IO) { chatMessageFetcher(finalName) }
                        chatViewHolder.setSenderInfo(data)
                    }
                    // Pending scroll stays set while the hint is on screen: 4000 ms visible, then
                    // a 300 ms slide-out before it is hidden and the flag cleared.
                    setPendingScroll(true)
                    v.visibility = View.VISIBLE
                    slideAnimation?.let { v.startAnimation(it) }
                    delay(4000L)
                    slideInAnimation?.let { v.startAnimation(it) }
                    delay(300L)
                    v.visibility = View.GONE
                    setPendingScroll(false)
                }
            }
        }
    }


    private fun sendFileMessage(
        inputStream: InputStream,
        dstFile: File?,
        mimeType: String?,
        time: Long,
        filePath: String?,
        id: Long?,
        canUpdateUI: Boolean = true
    ) {
        // Runs on the IO dispatcher within the fragment's lifecycle scope, so the send is
        // cancelled if that scope ends.
        lifecycleScope.launch(Dispatchers.IO) {
            ChatClock.sendFileTask(dstFile, id, inputStream, filePath, time, mimeType, this@ChatFragment, canUpdateUI)
        }
    }


    private fun canShowChatInput(): Boolean {
        // An active edit or the old input style always hides this input.
        if (!AppStyle.isNewInputEnabled || requireChatViewModel().currentEditMessage.value != null) {
            return false
        }
        // During an active call the status checks are skipped. Otherwise the chat must be live and
        // its status not 3, 4, 6 or 7.
        var showOrNot: Boolean =
            if (!CallState.isActive) {
                inLiveChat(chat) && chat?.status != 7 && chat?.status != 6 && chat?.status != 3 && chat?.status != 4
            } else true
        if (showOrNot) {
            // This input is shown only when canSendMessage is false.
            showOrNot = !canSendMessage()
        }
        if (showOrNot) {
            if (!isBlankOrNull(chat?.visitorid) || !LiveChatUtil.isFormContextStarted()) {
                // A chat still holding the "temp_chid" placeholder id never shows it.
                if (inLiveChat(chat) && "temp_chid".equals(chat?.chid, ignoreCase = true)) {
                    showOrNot = false
                }
            } else {
                showOrNot = false
            }
            if (inLiveChat(chat)) {
                // The first list item is treated as the latest message. A typing indicator there
                // hides the input.
                val latestMessage = (requireChatViewModel().messagesStateFlow.value as List<Message>?)?.firstOrNull()
                if (latestMessage != null && latestMessage.isTyping == true) {
                    return false
                }
            }
        }
        return showOrNot
    }

    override fun onMessageItemClick(message: Message, position: Int) {
        showMessageActions(message)
    }


    /**
     * Also false whenever the chat flow is paused.
     */
    private fun isInputAllowed(): Boolean {
        return canShowChatInput() && !ChatFlowController.isPaused()
    }

    private fun startResponseTimer(time: Long, status: Int) {
        // Remaining time is in seconds. For example, 30 gives a 30000 ms countdown ticking every
        // 1000 ms. Any running timer is cancelled before being replaced, so only one counts down.
        if (LiveChatUtil.getTimeRemaining(time, status) > 0) {
            inputViewHolder?.cancel()
            inputViewHolder =
                InputViewHolder(LiveChatUtil.getTimeRemaining(time, status) * 1000, 1000)
            inputViewHolder?.setCallback(this)
            inputViewHolder?.start()
        } else {
            // With no time left, onFinish runs directly so the expiry path executes even without a
            // countdown.
            inputViewHolder?.onFinish()
            inputViewHolder?.cancel()
        }
    }

    companion object



}
