package app.chat.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextWatcher
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import actions.MessageAction2
import adapter.MessageTextBinder
import config.AppStyle
import config.ChatClock
import livechat.ui.view.StringUtils
import extensions.ViewUtils
import features.FeatureFlags
import app.chat.flow.ChatFlowController
import fragments.BaseChatFragment
import holders.AttachmentViewHolder
import holders.ChatViewHolder
import holders.InputViewHolder
import input.InputHelper
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import operations.MessageOperation
import app.resources2.StringRes
import usecases.SyncMessagesTranscriptUseCase
import app.color.CallState
import app.color.FileNameGenerator
import app.color.MessageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {
    private var duration: Long? = null
    private var hasPendingUpdate: Boolean = false
    var pendingMessage: Message? = null
    private var scrollTargetPosition: Int? = null
    private var isAtBottom: Boolean = false
    lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MessageTextBinder? = null
    private var chat: SalesIQChat? = null
    private var actionBar: i.a_2? = null
    private var handler: Handler? = null
    private var inputViewHolder: InputViewHolder? = null
    private var footerViewHolder: AttachmentViewHolder? = null
    private var attachmentHandler: MessageHelper? = null
    private var attachmentUri: Uri? = null
    private var isRecording: Boolean = false
    private var recordingTime: Long = 0L
    private var isTimerRunning: Boolean = false
    private var timerHandler: TimerHandler? = null
    private var dialog: androidx.appcompat.app.a_2? = null
    var inputText: String? = ""
    val layoutResId: Int
    lateinit var scrollListener: OnChatScrollListener
    val gson: Gson by lazy { Gson() }
    private val voiceViewModelLazy: Lazy<MessageOperation>
    private val inputHelperLazy: Lazy<InputHelper>
    private val featureEnabledLazy: Lazy<Boolean>
    private val scrollHistory: ScrollHistory by lazy { ScrollHistory() }
    private val loadingViewLazy: Lazy<ConstraintLayout>

    companion object

    /**
     * Keeps only the last three scroll positions; pushing a fourth drops the oldest, so going back
     * is limited to three steps.
     */
    class ScrollHistory {
        private val history: MutableList<MessageScrollData> by lazy { mutableListOf() }
        private val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) history.removeAt(0)
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            // Returns the most recent entry, or null when the history is empty.
            return history.takeIf { it.isNotEmpty() }?.removeAt(history.size - 1)
        }

        fun clear() = history.clear()
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Every message posted here triggers a refresh on the main looper, whatever its what value.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    fun getVoiceViewModel(): MessageOperation = voiceViewModelLazy.value
    fun getInputHelper(): InputHelper = inputHelperLazy.value
    fun getScrollHistory() = scrollHistory

    val loadingView: ConstraintLayout
        get() = loadingViewLazy.value

    fun isFeatureEnabled(): Boolean = featureEnabledLazy.value

    private suspend fun initChatAsync(
        id: String?,
        chatId: String?
    ) {
        // The layout is reversed, so adapter position 0 sits at the bottom of the list.
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true).apply {
            R2(true)
        }
        // The input helper gets the recycler view only while the adapter asks for it and the chat
        // status is 2; otherwise it is detached with null.
        adapter = MessageTextBinder(emptyList(), chat, layoutManager!!.B2(), this) { shouldAttach ->
            getInputHelper().setRecyclerView(
                if (shouldAttach && chat?.status == 2) {
                    chatViewHolder.chatRecyclerView
                } else {
                    null
                }
            )
        }

        // Held in a Ref so the layout listener keeps the last height between calls.
        val recyclerViewCurrentHeight = Ref.IntRef()
        recyclerViewCurrentHeight.element = chatViewHolder.chatRecyclerView.measuredHeight
        chatViewHolder.chatRecyclerView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onChatRecyclerViewLayoutChange(recyclerViewCurrentHeight, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
        chatViewHolder.chatRecyclerView.post { onChatRecyclerViewPosted() }
        adapter?.setListener(this)

        chatViewHolder.chatRecyclerView.layoutManager = layoutManager
        chatViewHolder.chatRecyclerView.adapter = adapter
        chatViewHolder.chatRecyclerView.addOnScrollListener(scrollListener)

        // The chat lookup and transcript sync run off the main thread.
        withContext(Dispatchers.IO) {
            val finalChat = if (StringUtils.isNotNull(id)) {
                LiveChatUtil.getChatFromConvID(id)
            } else {
                LiveChatUtil.getChat(chatId)
            }
            chat = finalChat
            // Status 7 marks a journey chat, which is synced even without a visitor id.
            if (StringUtils.isNotNull(chat?.visitorid) || chat?.status == 7) {
                chatViewModel.syncMessagesTranscript(
                    convId = chat?.convID,
                    visitorId = chat?.visitorid,
                    chatId = chat!!.chid,
                    rChatId = chat?.rchatid,
                    isJourneyChat = chat?.status == 7,
                    fetchLatest = true,
                    scroll = SyncMessagesTranscriptUseCase.ScrollTarget.Bottom
                )
                // Set once a sync has been requested.
                hasPendingUpdate = true
            }
            if (chatViewModel.isActionEnabled(MessageAction2.Reply)) {
                // Reply actions touch views, so they must switch back to the main thread.
                withContext(Dispatchers.Main) {
                    enableReplyActions()
                }
            }
        }
        // Runs after the IO block, once chat holds the loaded value or null.
        chat?.let { chatViewModel.setAndRefreshCurrentConversationData(it.convID, it.chid) }
        chatViewHolder.scrollToBottomView.setOnClickListener { v -> onScrollToBottomClick(v) }
    }

    val canRecordVoice
        get() = !ChatFlowController.isBlocked() && AppStyle.isVoiceNoteEnabled() && FeatureFlags.isRecordingAllowed()

    fun startVoiceRecording() {
        isRecording = true
        resetInput()

        // The timestamp makes each voice note file name distinct.
        duration = ChatClock.now()

        val attachmentFile = File(
            FileNameGenerator.getFileCache().directory,
            "Voice_note_" + duration + ".mp3"
        )

        // A failure to create the file is only logged and recording still goes ahead.
        if (!attachmentFile.exists()) {
            try {
                attachmentFile.createNewFile()
            } catch (e: IOException) {
                LiveChatUtil.log(e)
            }
        }
        attachmentUri = Uri.fromFile(attachmentFile)
        attachmentHandler =
            MessageHelper.create(chatViewHolder.voiceRecordView, activity)
        // The output path is set before prepare, and prepare runs before start.
        attachmentHandler?.setOutputFile(attachmentFile.absolutePath)
        attachmentHandler?.prepare()
        attachmentHandler?.setActive(true)
        attachmentHandler?.start()
    }

    fun scrollToBottom() {
        val firstPosition: Int? = layoutManager?.i2()
        val lastPosition: Int? = layoutManager?.m2()
        layoutManager?.K1(0)
        val lastPositionAfterScroll = layoutManager?.m2()
        val firstPositionAfterScroll = layoutManager?.i2()
        isAtBottom = true
        LiveChatUtil.log("ChatRecyclerView: inside scrollToBottom $lastPositionAfterScroll $firstPositionAfterScroll $lastPosition $firstPosition")
        if (lastPosition == 0 && firstPosition != 0) {
            LiveChatUtil.log("ChatRecyclerView: scrolling to full bottom")
            scrollToFullBottom(chatViewHolder.chatRecyclerView)
        }
    }

    fun updateBottomState() {
        isAtBottom = getCurrentScrollPosition() == 0
    }

    fun notifyIfAtBottom() {
        if (getCurrentScrollPosition() == 0) {
            onScrolledToBottom()
        }
    }

    /**
     * Only messages with what 0 are removed from the timer handler.
     */
    fun resetTimer() {
        recordingTime = 0L
        isTimerRunning = false
        timerHandler?.removeMessages(0)
    }

    fun scrollToMessage(message: Message, shouldFetch: Boolean, offset: Int? = null) {
        val firstPosition = StringUtils.orZero(layoutManager?.i2())
        val lastPosition = StringUtils.orZero(layoutManager?.n2())
        // The unique id is preferred and the numeric id is the fallback; both lookups return -1
        // when the message is not loaded.
        val messagePositionUID = if (StringUtils.isNotNullOrEmpty(message.uniqueID)) {
            chatViewModel.getMessagePositionUID(message.uniqueID)
        } else {
            chatViewModel.getMessagePositionById(message.id)
        }
        if (messagePositionUID != -1) {
            // The pending target is cleared once it has been found locally.
            if (pendingMessage?.id == message.id) {
                pendingMessage = null
            }
            // Both ends of the range count, so a message already on screen is only highlighted and
            // not scrolled to.
            if (messagePositionUID in firstPosition..lastPosition) {
                highlightMessageAt(messagePositionUID)
                return
            }
            scrollTargetPosition = messagePositionUID
            // With no offset given, the last argument is true.
            scrollToPosition(chatViewHolder.chatRecyclerView, messagePositionUID, offset, offset == null) {
                highlightMessageAt(messagePositionUID)
            }
            return
        }
        // The message is not loaded yet; fetch the transcript around it.
        if (shouldFetch) {
            ViewUtils.show(loadingView)
            chat?.chid?.let { chid ->
                chatViewModel.syncMessagesTranscript(
                    convId = chat?.convID,
                    visitorId = chat?.visitorid,
                    chatId = chid,
                    rChatId = chat?.rchatid,
                    messageUID = message.uniqueID,
                    scroll = SyncMessagesTranscriptUseCase.ScrollTarget.ScrollToMessage
                ) { isSynced ->
                    if (isSynced) {
                        pendingMessage = message
                        // The retry passes shouldFetch as false, so a message that is still
                        // missing after a sync never triggers another fetch.
                        scrollToMessage(message, false)
                    } else {
                        // The loading view is hidden only on failure here; on success the retried
                        // scroll runs instead.
                        ViewUtils.hide(loadingView)
                        MobilistenUtil.v(StringRes.messageNotFound, 0)
                    }
                }
            }
        }
    }

    fun stopVoiceRecording() {
        // The timer is reset before the recorder is stopped and released.
        resetTimer()
        isRecording = false
        if (StringUtils.isNotNull(attachmentHandler)) {
            attachmentHandler?.stop()
            attachmentHandler?.release()
            // Nulling the helper makes a second stop call do nothing.
            attachmentHandler = null
        }
    }

    fun launchCamera() {
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val file = FileNameGenerator.getFileFromDisk("photo_${ChatClock.now()}.jpg")
                // Any file left with the same name is deleted so the camera writes to an empty
                // file.
                if (file.exists()) file.delete()
                file.createNewFile()

                val context = context
                // This is null when the fragment has no context.
                val photoUri =
                    context?.let { ctx ->
                        FileProvider.getUriForFile(
                            ctx,
                            MobilistenUtil.e() + ".siqfileprovider",
                            file
                        )
                    }

                // Stored before the camera opens so the URI is set by the time a result comes
                // back.
                CallState.capturedImageUri = photoUri

                galleryLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                })
            }.onFailure { t: Throwable ->
                LiveChatUtil.log(t)
                // A SecurityException without camera permission goes back through onPrepareChat;
                // if the permission is already granted it is only logged. Any other failure shows
                // a message.
                if (t is SecurityException) {
                    if (StringUtils.isNotNull(activity) && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        onPrepareChat()
                    }
                } else {
                    MobilistenUtil.v(StringRes.cameraLaunchFailed, 0)
                }
            }
        }
    }
}
