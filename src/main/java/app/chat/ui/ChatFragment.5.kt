package app.chat.ui

import adapters.MessageTextBinder
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseChatFragment
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import config.AppStyle
import holders.ChatViewHolder
import holders.EditViewHolder
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import livechat.ui.view.StringUtils
import ya.Z_2

/*
 * This file holds one section of the chat screen class: its state fields, the
 * scroll history and handler helpers, and the listeners for dialogs, keyboard
 * and window insets.
 */
internal class ChatFragment :
    BaseChatFragment(),
    View.OnClickListener,
    TextWatcher,
    CardActionListener,
    ChatActionListener, View.OnTouchListener, CardResultListener,
    ChatStateListener,
    ChatScrollListener {

    private lateinit var chatActionListener: EditViewHolder

    private lateinit var chatViewHolder: ChatViewHolder

    private lateinit var actionBar: i.a_2

    private var isKeyboardVisible = false
    private var layoutManager: LinearLayoutManager? = null

    private var firstMessageSnapshot: Message? = null

    private var firstMessage: Message? = null
    private var isMessageLoaded = false
    private var lastScrollPosition: Int? = null

    private var dialogView: View? = null

    private var adapter: MessageTextBinder? = null
    private var messageCount = 0

    private var chat: SalesIQChat? = null

    private var avatarView: ImageView? = null

    private val layoutResId: Int

    private var inputText: String = ""

    private var uiHandler: Handler? = null
    private var handler: Handler? = null
    private var messageHandler: TimerHandler? = null

    private var pendingMessage: Message? = null

    private var retryCount: Int = 0

    private var lastTypingTime: Long = 0
    private var isLastItemCompletelyVisible = false
    private var isScrollLocked = false
    private var hasAppearedBefore = false

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private val attachmentHelper by lazy {
        AttachmentHelper(this, this)
    }

    companion object

    /**
     * Bounded history of at most 3 entries. Pushing a fourth drops the oldest, and pop returns the
     * newest, so it behaves as a capped stack.
     */
    class ScrollHistory{
        private val history: MutableList<MessageScrollData> by lazy {
            mutableListOf<MessageScrollData>()
        }

        private val maxSize = 3 // Keep only the last 3 scroll events

        fun push(scrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0) // Remove the oldest scroll event
            }
            history.add(scrollData)
        }

        /**
         * Returns null on an empty history instead of throwing.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }
        fun clear(){
            history.clear()
        }
    }
    class MessageScrollData(
        val message: Message,
        val position: Int
    )

    /**
     * Any message posted here refreshes the messages on the main thread, whatever its what or
     * arguments.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    private fun collectMessageFlows() {
        // Each flow gets its own coroutine because collecting a StateFlow never completes.
        // collectLatest cancels unfinished handling when a newer value arrives.
        lifecycleScope.launch {
            chatViewModel.messagesStateFlow.collectLatest { messages ->
                onMessagesUpdated(messages)
            }
        }
        lifecycleScope.launch {
            chatViewModel.messagesSyncDataStateFlow.collectLatest { syncData ->
                onMessagesSyncDataChanged(syncData)
            }
        }
        lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collectLatest { progress ->
                onMessageDataTransferProgressChanged(progress)
            }
        }
        observeMessageStates()
    }

    // Hides the keyboard when the editor reports "done" or the enter key is pressed
    private fun onMessageEditorAction(view: TextView?, actionId: Int, event: KeyEvent): Boolean {
        // && binds tighter than ||, so the key event is checked only when the action is not DONE.
        if (actionId == EditorInfo.IME_ACTION_DONE || event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            manager?.hideSoftInputFromWindow(chatViewHolder.msgEditText.windowToken, 0)
        }
        // Returning false leaves the event unconsumed, so default handling still runs after the
        // keyboard is hidden.
        return false
    }

    private fun onMessagesUpdated(messages: List<Message>) {
        // This must be read before firstMessage is overwritten below; it is true only while no
        // non-empty list has been handled yet.
        val isFirstLoad = firstMessage == null
        firstMessage = messages.firstOrNull()
        refreshForm(isFirstLoad)
        renderMessages(messages)
        markMessageRead()
        // The pending message is not cleared here, so every update scrolls back to it until it is
        // reset elsewhere.
        if (pendingMessage != null) {
            scrollToMessage(pendingMessage!!, false)
        }
        // Opens the keyboard only when the flag is true, then removes it so later updates do not
        // reopen it.
        arguments?.getBoolean("should_open_keyboard")?.takeIf { it }?.let {
            showKeyboard()
            arguments?.remove("should_open_keyboard")
        }
        // Captured after rendering, so during this call it still holds the first message of the
        // previous list.
        firstMessageSnapshot = messages.firstOrNull()
    }

    private fun scrollToBottomIfNeeded(shouldScroll: Boolean) {
        if (shouldScroll) {
            scrollToBottom()
        }
    }

    private fun onSendMaskedMessageClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(LiveChatUtil.getMaskedMessage(enteredTextMessage))
    }

    private fun clearPendingInput() {
        avatarView?.clipBounds = null
        AppStyle.setChatWindowOpen(true)
        AppStyle.getChatWindowListener()?.onChatWindowVisibilityChanged(true)

        lifecycleScope.launch {
            updateQueueLayout()
            refreshMessages()
            withContext(Z_2.b()) {
                LoadMoreHistoryUseCase(this@ChatFragment).markMessageAsTranscriptSynced()
            }
            AppStyle.setChatLoading(false)
            if (chat?.status != 4) {
                // Falls back to chatId, then to a placeholder, when no chat object is loaded.
                val chatIdForStart = if (StringUtils.isNotNull(chat))
                    chat?.chid
                else
                    chatId ?: "temp_chid"
                AppStyle.setActiveChat(true, chatIdForStart)
            }
            // Everything below needs a chat; without one the coroutine stops after marking the
            // chat active.
            val currentChat = chat ?: return@launch
            openFilePickerFromOuter()
            withContext(Z_2.b()) {
                UnreadClearJob(
                    this@ChatFragment,
                    currentChat
                ).execute()
            }
            if (currentChat.status == 2) {
                updateScrollPosition(
                    currentChat.timerStartTime,
                    currentChat.timerEndTime
                )
            }
            // The queue view takes priority. The waiting countdown starts only for status 1 or 5,
            // and only when both the start time and the limit are positive.
            if (currentChat.status == 1 || currentChat.status == 5 || currentChat.status == 2
            ) {
                if (currentChat.canShowQueue()) {
                    // The second value is queuePosition times queueEndTime, e.g. position 3 and 20
                    // give 60.
                    scrollToMessageId(
                        currentChat.queueStartTime,
                        LiveChatUtil.getInteger(
                            (currentChat.queuePosition) * currentChat.queueEndTime
                        )
                    )
                } else if (currentChat.status != 2) {
                    val chatWaitingTimeLimit = LiveChatUtil.getChatWaitingTime()
                    if (currentChat.waitingTimerStartTime > 0 && chatWaitingTimeLimit > 0) {
                        startCountdown(
                            currentChat.waitingTimerStartTime,
                            chatWaitingTimeLimit
                        )
                    }
                }
            }
            // The saved draft is restored only when no reply or edit is in progress, so it never
            // replaces that text.
            if (StringUtils.isNotNull(currentChat.draft) && currentChat.draft.isNotEmpty() && chatViewModel.replyMessageUId.value.isNullOrEmpty() && chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                val editText = chatViewHolder.msgEditText
                setEditTextAndSelectEnd(editText, currentChat.draft)
            }
            refreshChatState()
        }
    }

    private fun onSendOriginalMessageClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(enteredTextMessage)
    }

    private fun onCloseChatConfirmed(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        activity?.onBackPressed()
    }

    private fun onSendMessageConfirmed(
        respondedMessage: Message.RespondedMessage?,
        message: String,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        hideKeyboardAndInput()
        if (respondedMessage != null) {
            sendReplyMessage(message, respondedMessage)
        } else {
            sendMessage(message)
        }
        updateQueueLayout()
    }

    private fun onDraftDialogDismissed(
        message: String,
        dialogInterface: DialogInterface
    ) {
        // The text is put back only while no dialog view is held.
        if (dialogView==null) {
            val editTextMessage = chatViewHolder.msgEditText
            setEditTextAndSelectEnd(editTextMessage, message)
        }
    }

    private fun onSendMaskedQuestionClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(LiveChatUtil.getMaskedMessage(enteredTextMessage))
    }

    private fun requestMessageInputFocus() {
        chatViewHolder.msgEditText.requestFocus()
        // Focus is requested first so showSoftInput has a focused target. The window mode keeps
        // the keyboard shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(chatViewHolder.msgEditText, 0)
    }

    private fun onSendOriginalQuestionClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(enteredTextMessage)
    }

    private fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (isKeyboardVisible()) {
            scrollToBottom()
            registerLayoutListener()
            val rootView = getRootView()
            // The listener removes itself once the keyboard is seen, so the scroll and layout
            // listener registration happen only once.
            ViewCompat.setOnApplyWindowInsetsListener(rootView!!, null)
        }
        // Insets are always passed on so the default handling still applies.
        return ViewCompat.onApplyWindowInsets(view, insets)
    }
}
