package app.chat.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.os.VibrationEffect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.alerts.DialogUtil
import app.broadcast.LocalBroadcaster
import app.chat.adapter.MessageTextBinder
import app.chat.base.BaseChatFragment
import app.chat.holders.ChatViewHolder
import app.chat.holders.QueueTimer
import app.chat.holders.ReopenTimer
import app.chat.holders.WaitingTimer
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.chat.transcript.TranscriptRequest
import app.color.AudioPlayerUtil
import app.color.ColorUtils
import app.color.PermissionUtil
import app.color.RecordingIndicator
import app.compat.ContextHelper
import app.core.AppStyle
import app.core.TimeHelper
import app.dialogs.ConsentDialogs
import app.resources2.AttrResources
import app.resources2.StringRes
import app.resources2.ViewResourceIds
import app.result.ResultLauncher
import app.typing.TypingStatus
import app.util.getAttrColor
import app.util.isNotNull
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ChatFragment is responsible for handling the chat screen. It extends BaseChatFragment and implements various interfaces.
 */
internal class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener,
    ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    var roomId: String? = null
    var deptId: String? = null
    var deptName: String? = null
    var editTextFocussed = false
    var dialog: AlertDialog? = null
    var pendingMessage: Message? = null
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var adapter: MessageTextBinder? = null
    var chat: SalesIQChat? = null
    var sendHandler: Handler? = null
    var uiHandler: Handler? = null
    var queueTimer: QueueTimer? = null
    var reopenTimer: ReopenTimer? = null
    var waitingTimer: WaitingTimer? = null
    var recordingIndicator: RecordingIndicator? = null
    var attachmentUri: Uri? = null
    var isRecording = false

    // Recording
    var retryCount = 0
    var lastVisibleItemPosition = 0

    // Timer
    var lastTypingTimeRefresh: Long = 0L
    /**
     * When true, onPause does not pause audio playback.
     */
    var imageViewerLaunched = false
    var lastLineCount: Int? = null
    var handler: TimerHandler? = null
    var lastKnownHeight: Int? = null
    var messageTextFormValue: String = ""
    var messageSent = false
    val recordAudioPermissionLauncher: ResultLauncher<String>
    lateinit var activityResultLauncher: ResultLauncher<Intent>
    val resultLauncher: ResultLauncher<Intent>

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            if (activity.isNotNull()) {
                activity?.onBackPressed()
            }
            return true
        }
        if (itemId == ViewResourceIds.toolbarTitleItem) {
            return true
        }
        // The chat is looked up from the arguments only if it is not loaded yet. A conversation id
        // takes priority over a chat id.
        if (itemId == 2) {
            if (chat == null) {
                var chatId: String? = null
                var convId: String? = null
                if (arguments.isNotNull()) {
                    chatId = arguments?.getString("chid", null)
                    convId = arguments?.getString("convID", null)
                }
                chat = if (convId.isNotNull()) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chatId)
            }
            if (chat.isNotNull()) {
                openConversationDetails()
            }
            return true
        }
        if (itemId == 1) {
            showEndChatDialog()
            return true
        }
        if (itemId == 3) {
            if (chat?.visitorid != null) {
                if (activity != null) {
                    dialog = ConsentDialogs.showCallRecordingConsent(requireActivity()) { accepted ->
                        if (accepted) {
                            // The chat and its status are read again when the consent answer
                            // arrives, not when the dialog was shown.
                            if (chat != null && chat?.status == 2) {
                                val callChat = chat
                                lifecycleScope.launch {
                                    LiveChatUtil.log("Starting call for chat ${callChat?.chid}")
                                }
                                getChatViewModel().startCall(requireActivity(), chat!!)
                            } else {
                                LiveChatUtil.log("SalesIQChat is null")
                            }
                        } else {
                            LiveChatUtil.log("Call recording consent not accepted")
                        }
                    }
                } else {
                    LiveChatUtil.log("Activity is null for consent check")
                }
            }
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the visitor name cannot be set, the error is logged and the screen is closed.
        runCatching {
            setVisitorName()
        }.onFailure {
            LiveChatUtil.log(it)
            handleBack()
        }
    }

    override fun requestTranscript() {
        TranscriptRequest(chat?.visitorid, true).send()
    }

    override fun onPause() {
        super.onPause()
        LiveChatUtil.hideKeyboard(chatViewHolder.messageInput)
        chatViewHolder.messageInput.clearFocus()
        AppStyle.setConversationVisible(false, "temp_chid")
        if (chat != null && chat?.status == 2) {
            AppStyle.updateLastSeen(chat?.chid)
        }
        waitingTimer?.cancel()
        queueTimer?.cancel()
        reopenTimer?.cancel()
        saveDraft()
        // Audio is released when the fragment or its activity is going away. Otherwise it is only
        // paused.
        if (isRemoving || !isAdded || (activity != null && activity?.isFinishing == true)) {
            AudioPlayerUtil.release()
        } else {
            // While the image viewer is open, playback is left running.
            if (!imageViewerLaunched) {
                AudioPlayerUtil.pause()
                imageViewerLaunched = false
            }
        }

    }

    override fun onResume() {
        super.onResume()
        restoreChatState()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        refreshInputBar(canSendMessage())
        // A positive count means characters were inserted. Request 6 is then sent off the main
        // thread.
        if (count > 0 && !TypingStatus.isDisabled()) {
            lifecycleScope.launch(Dispatchers.IO) {
                LiveChatUtil.sendRequest(6)
            }
        } else if (chat.isNotNull()) {
            // removeMessages runs before sendEmptyMessage, so at most one message 0 is queued at a
            // time.
            if (chat?.status == 2 && messageTextFormValue.isEmpty() && sendHandler.isNotNull()) {
                sendHandler?.removeMessages(0)
                sendHandler?.sendEmptyMessage(0)
            }
        }
        val lineCount = chatViewHolder.messageInput.lineCount
        // When the input changes its line count while the list shows the newest item, the list
        // scrolls to keep that item in view.
        if (lastLineCount == null || lineCount != lastLineCount) {
            lastKnownHeight?.let {
                if (it == 0) {
                    scrollToLatestMessage()
                }
            }
        }
        lastLineCount = lineCount
        lastKnownHeight = findLastVisiblePosition()
    }

    override fun onTick(secondsLeft: Int) {
        if (chat != null) {
            // A zero end time leaves the timer bar as it is.
            if (chat?.timerEndTime == 0L) {
                return
            }
            // Scroll once the timer bar appears while the list is at the latest message
            val shouldScroll = findLastVisiblePosition() == 0 && chatViewHolder.timerLayout.visibility != View.VISIBLE
            chatViewHolder.timerLayout.visibility = View.VISIBLE
            val string = resources.getString(StringRes.chatTimerText)
            // The index is found in the unformatted template. Text before the placeholder is
            // copied unchanged, so the highlight starts at the seconds value and runs to the end.
            val highlightStart = string.indexOf("%1\$s")
            val text = String.format(string, secondsLeft.toString())
            val spannable = SpannableString(text)
            val color = chatViewHolder.timerContainer.context.getAttrColor(AttrResources.timerHighlightColor)
            spannable.setSpan(ForegroundColorSpan(color), highlightStart, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            chatViewHolder.timerLabel.text = spannable
            if (shouldScroll) {
                scrollToLatestMessage()
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Recording gestures apply only while the input is blank. Otherwise this returns false and
        // the touch gets its normal handling.
        if (isInputBlank()) {
            val downX = event.rawX.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without the microphone permission this only asks for it and does not start
                    // recording.
                    if (activity.isNotNull() && ContextHelper.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        if (PermissionUtil.shouldShowPermissionDialog(Manifest.permission.RECORD_AUDIO)) {
                            PermissionUtil.showPermissionDialog(
                                activity,
                                305,
                                resources.getString(StringRes.recordAudioPermissionDescription)
                            ).setOnDismissListener { isRecording = false }
                        } else {
                            recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }

                        // If the permission is not granted, return early
                        return true
                    }

                    chatViewHolder.recordingLayout.visibility = View.VISIBLE
                    chatViewHolder.recordingIcon.setColorFilter(
                        ColorUtils.getThemeColor(
                            chatViewHolder.recordingIcon.context,
                            AttrResources.recordingIconColor
                        ),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    chatViewHolder.inputActionsLayout.visibility = View.INVISIBLE
                    // Holds the raw X of the touch-down. ACTION_MOVE measures the swipe distance
                    // from this value.
                    retryCount = event.rawX.toInt()
                    // Swipe distance that cancels the recording: a quarter of the screen width.
                    // For example, 1080 px wide gives 270 px.
                    lastVisibleItemPosition = AppStyle.getScreenWidth() / 4
                    startVoiceRecording()
                }

                MotionEvent.ACTION_MOVE -> {
                    if (recordingIndicator != null) {
                        if (event.rawX - downX > 0.5) {
                            recordingIndicator?.setActive(false)
                        } else {
                            recordingIndicator?.setActive(true)
                        }
                    }
                    val value = (retryCount - event.rawX).toInt()
                    val rtl = MobilistenUtil.l()
                    // Swipe towards the start edge to cancel the recording
                    if ((rtl && value < 0) || (!rtl && value > 0)) {
                        chatViewHolder.slideToCancelLayout.x = -value.toFloat()
                        // Fades the slide-to-cancel bar as the swipe grows. With a 270 px limit, a
                        // 135 px swipe gives alpha 0.5, and 270 px or more gives 0 or less.
                        val alpha = (lastVisibleItemPosition - Math.abs(value)).toFloat() / lastVisibleItemPosition
                        // Below the limit the bar only fades and the recording goes on. Reaching
                        // the limit, or a chat in status 4, cancels it.
                        if (!(alpha <= 0f) && !(chat.isNotNull() && chat?.status == 4)) {
                            chatViewHolder.slideToCancelLayout.alpha = alpha
                            return true
                        }
                        // With no recording running there is nothing to stop, so the gesture is
                        // just consumed.
                        if (!isRecording) {
                            return true
                        }
                        try {
                            if (activity.isNotNull()) {
                                val systemService = activity?.getSystemService("vibrator")
                                (systemService as Vibrator).vibrate(VibrationEffect.createOneShot(150L, 10))
                            }
                        } catch (e: Exception) {
                            LiveChatUtil.log(e)
                        }
                        stopVoiceRecording()
                        resetVoiceUI()
                        // Action 1 is MotionEvent.ACTION_UP. This synthetic up event ends the
                        // press on the record button after the recording has already been stopped.
                        val upEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 100, 1, 0f, 0f, 0
                        )
                        chatViewHolder.recordButton.dispatchTouchEvent(upEvent)
                        return true
                    }
                    // A swipe away from the start edge puts the bar back in place at full opacity.
                    chatViewHolder.slideToCancelLayout.x = 0f
                    chatViewHolder.slideToCancelLayout.alpha = 1f
                }

                // Both lifting the finger and a cancelled gesture send the recorded audio.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> sendAudioFile()

            }

            return true
        }
        return false
    }

    fun sendMessage(message: String) {
        // Once set, the flag is never cleared here.
        if (!messageSent) {
            messageSent = true
        }
        messageTextFormValue = ""
        if (chat == null) {
            startNewChat(message)
            clearPendingInput()
            refreshMessages()
            return
        }
        if (chat?.status == 2) {
            // A message that looks like a card number is held back. The positive button sends it
            // unchanged, and the negative button puts it back in the input.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(message)) {
                dialog = DialogUtil.showDialog(
                    context = context,
                    title = getString(StringRes.creditCardAlertTitle),
                    message = getString(StringRes.creditCardAlertMessage),
                    onPositiveClick = { _, _ -> sendTextMessage(message) },
                    negativeButtonText = getString(StringRes.creditCardAlertNegative),
                    onNegativeClick = { _, _ -> chatViewHolder.messageInput.setText(message) }
                )
                return
            }
            sendTextMessage(message)
            return
        }
        if (chat?.status == 7) {
            continueChat(message)
            clearPendingInput()
            refreshMessages()
            return
        }
        if (chat?.status == 6) {
            chatViewHolder.messageInput.setText("")
            restartChat(message)
            clearPendingInput()
            refreshMessages()
            return
        }
        // Only statuses 1 and 5 get past this block. Statuses 3 and 4 are reopened, or the message
        // is dropped when reopening is disabled, and every other status drops it.
        if (chat?.status != 1 && chat?.status != 5) {
            if (chat?.status != 4 && chat?.status != 3) {
                return
            }
            if (LiveChatUtil.isReopenEnabled()) {
                reopenChat()
                chat?.setDraft("")
                chat?.setAttenderName("")
                chat?.setAttenderEmail("")
                chat?.setAttenderid("")
                chat?.setAttenderImgkey("")
                chatViewHolder.messageInput.setText("")
                val messageTime = getReopenMessageTime(message)
                chat?.setLastmsgtime(messageTime)
                // The local copy is marked as status 1 before it is synced and broadcast, so the
                // sync and the refresh broadcast carry the reopened chat with its attender fields
                // cleared.
                chat?.setStatus(1)
                a_2.syncConversation(chat)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                intent.putExtra("chid", chat?.chid)
                ZohoLiveChat.getApplicationManager()?.application?.let { application ->
                    LocalBroadcaster.getInstance(application).sendBroadcast(intent)
                }
                chat?.chid?.let { chatId ->
                    getChatViewModel().deleteMessage(chatId, Message.g_2.Feedback)
                    sendQuestionMessage(chatId, message, messageTime.toString())
                }
            }
            return
        }
        if (LiveChatUtil.isFormContextStarted()) {
            sendTextMessage(message, true)
            return
        }
        chat?.setDraft("")
        chat?.setQuestion(message)
        a_2.syncConversation(chat)
        chatViewHolder.messageInput.setText("")
        val currentTime = TimeHelper.getCurrentTime()
        val convId = chat!!.convID
        val visitorId = chat?.visitorid
        val chatId: String = chat!!.chid
        val chatMessage = Message.e(
            convId, visitorId, chatId, Message.g_2.Text, Message.f_2.Sending, currentTime, "", message,
            currentTime, currentTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName()
        )
        // A chat with a real id that was not triggered gets the message directly. A temporary or
        // triggered chat goes through initiateChat instead.
        if (!chat?.chid.equals("temp_chid", ignoreCase = true) && chat?.isTriggeredChat == false) {
            sendChatMessage(chat, chatMessage)
            return
        }
        initiateChat(chat, chatMessage, true)
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Keeps at most three entries. A push when full drops the oldest entry, and pop returns the
     * newest one, or null when empty.
     */
    class ScrollHistory {
        val history: MutableList<MessageScrollData> by lazy {
            mutableListOf()
        }
        val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            return if (history.isEmpty()) null else history.removeAt(history.size - 1)
        }

        fun clear() {
            history.clear()
        }
    }

    /**
     * Every message posted here, whatever its contents, refreshes the list on the main thread.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    companion object
}
