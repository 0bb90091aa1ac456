package app.chat.ui

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import app.resources2.StringRes
import livechat.ui.view.StringUtils
import livechat.ui.view.ViewStyler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.ranges.IntRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChatFragment : BaseChatFragment(), View.OnClickListener,
    TextWatcher, CardActionListener,
    app.chat.ui.ChatFragmentScope.ChatActionListener, View.OnTouchListener,
    CardResultListener, ChatStateListener,
    app.chat.ui.ChatFragmentScope.ChatScrollListener {

    companion object

    private var conversationId: String? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var linearLayoutManager: LinearLayoutManager? = null
    private var messageAdapter: MessageTextBinder? = null
    private var chat: SalesIQChat? = null
    private var handler: TimerHandler? = null
    private var chatIdentifier: String = ""

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Bounded stack holding at most three entries. Pushing when full drops the oldest entry, and
     * popping an empty stack returns null.
     */
    class ScrollHistory() {
        private val scrollDataList by lazy { mutableListOf<MessageScrollData>() }

        fun push(messageScrollData: MessageScrollData) {
            if (getHistory().size >= getMaxSize()) {
                getHistory().removeAt(0)
            }
            getHistory().add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            return if (getHistory().isNotEmpty()) {
                getHistory().removeAt(getHistory().size - 1)
            } else {
                null
            }
        }

        fun clear() {
            getHistory().clear()
        }

        private fun getHistory(): MutableList<MessageScrollData> {
            return scrollDataList
        }

        private fun getMaxSize(): Int {
            return 3
        }

    }

    private fun loadChat() {
        lifecycleScope.launch {
            runCatching {
                // A missing chat id is logged but does not stop loading.
                if (getChatId() == null) {
                    throw Exception("Chat id is empty")
                }
            }.onFailure { exception ->
                LiveChatUtil.log(exception)
            }
            // The cached chat is reused only when the acknowledgement key is empty. Otherwise it
            // is reloaded and the key is taken from its convID.
            if (!StringUtils.isNotEmpty(getAcknowledgementKey()) && chat != null) {
                // chat already available
            } else {
                chat = withContext(Dispatchers.b()) {
                    ChatLoadTask(this@ChatFragment).execute()
                }
                if (StringUtils.isNotNull(chat)) {
                    setAcknowledgementKey(chat?.convID)
                }
            }
            // The chid falls back from the chat id to the loaded chat's chid, then to "temp_chid".
            getChatViewModel().setAndRefreshCurrentConversationData(getAcknowledgementKey(), getChatId() ?: chat?.chid ?: "temp_chid")
            loadHistory()
            clearPendingInputFromOuter()
        }
    }

    inner class ChatScrollListener : RecyclerView.OnScrollListener() {
        private var lastVisibleIndex = 0
        private var totalItemCount = 0
        private var previousCount = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val lastVisiblePosition = findLastVisiblePosition()
            // Position 0 is the newest end of the list, so reaching it discards the saved scroll
            // history.
            if (lastVisiblePosition == 0) {
                getMessageHistory().clear()
                if (isKeyboardVisible()) {
                    scrollToPositionFromOuter(recyclerView)
                    setShouldScrollToBottom(false)
                }
            }
            // The listener is removed and the flags reset on the first scroll after sending in a
            // new chat, so this runs once per send.
            if (isNewChat() && isSending()) {
                chatViewHolder.getMessageEditText().viewTreeObserver.removeOnGlobalLayoutListener(
                    getGlobalLayoutListener()
                )
                setSending(false)
                setScrolledToBottom2(false)
            }
            if (getUnreadCount() != null) {
                var position = linearLayoutManager?.n2()
                // A position of -1 counts as none, so the second layout-manager value is used
                // instead.
                if (position?.let { it == -1 } == true) {
                    position = null
                }
                val firstVisiblePosition = position?.let { it }
                    ?: linearLayoutManager?.p2().let {
                        StringUtils.toIntOrZero(if (it == -1) null else it)
                    }
                LiveChatUtil.log("${getUnreadCount()} ${linearLayoutManager?.n2()} ${linearLayoutManager?.i2()} ${linearLayoutManager?.p2()} ${linearLayoutManager?.m2()} final: $firstVisiblePosition $lastVisiblePosition")
                // The unread banner is hidden once the unread position lies within the two
                // layout-manager values, each null taken as 0, or equals the first visible
                // position.
                if (getUnreadCount()?.let {
                        IntRange(
                            StringUtils.toIntOrZero(
                                linearLayoutManager?.m2()
                            ),
                            StringUtils.toIntOrZero(
                                linearLayoutManager?.p2()
                            )
                        ).contains(
                            it
                        )
                    } == true) {
                    ViewStyler.setGone(getBottomLayout())
                    setSelectedIndex(null)
                } else if (getUnreadCount() == firstVisiblePosition) {
                    ViewStyler.setGone(getBottomLayout())
                    setSelectedIndex(null)
                }
            }
            // Away from the newest end, the scroll-to-bottom button appears only while more is
            // loading. At the end, or with no items, it is hidden and a pending scroll is set.
            if (StringUtils.isGreaterThan(messageAdapter?.itemCount, 0) && StringUtils.toIntOrZero(
                    lastVisiblePosition
                ) > 0
            ) {
                if (isLoadingMore()) {
                    setPendingScroll2(false)
                    chatViewHolder.getScrollToBottomButton().show()
                }
            } else {
                setPendingScroll2(true)
                chatViewHolder.getScrollToBottomButton().hide()
            }
            if (getChatViewModel().isMessagesReceivedAfterFirstApi()) {
                totalItemCount =
                    StringUtils.toIntOrZero(
                        linearLayoutManager?.i()
                    )
                previousCount =
                    StringUtils.toIntOrZero(
                        linearLayoutManager?.Y()
                    )
                lastVisibleIndex =
                    StringUtils.toIntOrZero(
                        linearLayoutManager?.p2()
                    )

                val messages = getChatViewModel().messagesStateFlow.value

                // Picks the message with the greatest serverTime. Null times sort first, and an
                // empty or null list gives null.
                val fetchMessage = messages
                    ?.sortedWith(compareBy { it.serverTime })
                    ?.lastOrNull()

                // Check if we should make the API call
                val shouldMakeApiCall =
                    !getChatViewModel().messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop &&
                            (StringUtils.isNotNull(chat?.visitorid) || chat?.status == 7) &&
                            (lastVisibleIndex == totalItemCount - 1 ||
                                    lastVisibleIndex == totalItemCount - 10) &&
                            ((StringUtils.isNotNull(fetchMessage?.serverTime) &&
                                    (fetchMessage?.sequenceId ?: -1L).let { it == -1L || it > 1L }) ||
                                    !isFormSubmitted())

                if (shouldMakeApiCall) {
                    // The !! cannot throw here, because shouldMakeApiCall needs a non-null
                    // visitorid or status 7, and both need chat to be non-null.
                    getChatViewModel().syncMessagesTranscript(
                        chatId = chat?.convID,
                        visitorId = chat?.visitorid,
                        chid = chat!!.chid,
                        rchatid = chat?.rchatid,
                        latestMessageTime = fetchMessage?.serverTime,
                        isSolosChat = chat?.status == 7,
                        isFormSubmitted = !isFormSubmitted(),
                        direction = SyncMessagesTranscriptUseCase.Direction.Top
                    )

                    setHasPendingUpdate(true)
                }
            }
            setScrolledToBottom(findLastVisiblePosition() == 0)
        }
    }

    /**
     * Any message refreshes the list on the main thread.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    inner class DraftSaveHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            if (chat == null) {
                // While no chat is loaded, the check retries every 3 s instead of sending.
                sendEmptyMessageDelayed(0, 3000)
                return
            }

            val message = chatViewHolder.getMessageEditText().text.toString().trim()
            // The trimmed text is sent only when it differs from the search query (ignoring case)
            // and from the stored draft, and no message is being edited.
            if (!getSearchQuery().equals(message, ignoreCase = true) &&
                getChatViewModel().currentEditMessage.value == null &&
                message != chat?.draft?.trim()
            ) {
                TranscriptRequest(
                    chat?.visitorid,
                    message,
                    LiveChatUtil.getSID(),
                    chat?.chid
                ).execute()
                chatIdentifier = message
            }

            // Reschedules itself, so drafts are checked every 3 s until the messages are removed.
            sendEmptyMessageDelayed(0, 3000)
        }
    }

    fun saveDraft() {
        if (StringUtils.isNotNull(chat) && chat?.status != 4) {
            if (!LiveChatUtil.requireChatGDPRConsent()) {
                // The draft stores the untrimmed text. It is never saved for status 4 or when GDPR
                // consent is required.
                chat?.apply {
                    draft = chatViewHolder.getMessageEditText().text.toString()
                }
                getChatViewModel().saveDraft(chat?.draft)
            }
        }
    }

    private fun startConversation(chat: SalesIQChat) {
        // A conversation starts only with a department id. Otherwise a long toast is shown.
        if (StringUtils.isNotNull(chat.deptid)) {
            conversationId = chat.convID
            getChatViewModel().startNewConversation(
                chat.convID,
                chat.deptid!!,
                chat.status,
                chat.attenderEmail,
                chat.attenderid,
                chat.isBotAttender
            )
        } else {
            LiveChatUtil.log("Department Id is Null")
            MobilistenUtil.x(getString(StringRes.department_missing), Toast.LENGTH_LONG)
        }
    }

    inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Each tick is 100 ms, so the counter reaches the text limit after about limit × 100
            // ms of loaded time.
            if (getChatPosition() <= getTextLimit() && isMessageLoaded()) {
                val utc = TimeZone.getTimeZone("UTC")
                // Elapsed milliseconds are formatted in UTC so no zone offset shifts them. For
                // example, 65,430 ms shows as "1:05.430", and minutes wrap after 59.
                val simpleDateFormat = SimpleDateFormat(
                    "m:ss.SS",
                    Locale.getDefault()
                )
                simpleDateFormat.timeZone = utc
                val textLimitText = simpleDateFormat.format(Date(System.currentTimeMillis() - getStartTimestamp()))
                chatViewHolder.getTimerTextView().text = textLimitText
                setChatPosition(getChatPosition() + 1)
                handler?.sendEmptyMessageDelayed(0, 100)
            }

            // At the limit, a synthetic ACTION_UP is sent to the record button, as if it had been
            // released.
            if (getChatPosition() >= getTextLimit()) {
                try {
                    val dispatchTouchEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0
                    )
                    chatViewHolder.getRecordButton().dispatchTouchEvent(dispatchTouchEvent)
                } catch (exception: Exception) {
                    LiveChatUtil.log(exception)
                }
            }
        }
    }
}
