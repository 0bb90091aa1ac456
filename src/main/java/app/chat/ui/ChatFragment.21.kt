package app.chat.ui

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import app.resources2.AttrResources
import app.resources2.StringRes
import base.BaseChatFragment
import connection.MessagingState
import contacts.ContactUpdateListener
import dialogs.AlertDialogHelper
import formatting.DisplayNameFormatter
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import livechat.ui.view.ColorUtils
import livechat.ui.view.ViewStyler
import livechat.ui.view.isNotNull
import repository.ChatRepository
import viewholders.AttachmentViewHolder
import viewholders.ChatViewHolder
import java.text.DecimalFormat
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.collections.ArrayDeque

internal class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    companion object

    private val page_count = 50

    private var currentMessage: Message? = null
    private var isLayoutListenerAdded = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null

    private var emailReqDialog: AlertDialog? = null
    private var contactUpdateListener: ContactUpdateListener? = null


    private var chat: SalesIQChat? = null
    private var uiHandler: Handler? = null
    private var handler: Handler? = null
    private var chatActionListener: CountDownTimer? = null
    private var isVoiceMessagePlaying = false
    private var footerViewHolder: AttachmentViewHolder? = null
    private var retryCount = 0
    private var lastVisiblePosition = 0

    private var lastTypingTime: Long = 0

    private var messageCount = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    }

    override fun onDepartmentSelected(department: Channel.Department) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showChatConsentDialog("") { _, _ ->
                getChatViewModel().initiateChat(department.unifiedServiceId)
            }
        } else {
            changeDepartment(department)
        }
    }

    fun updateQueueLayout() {
        var isQueueActive = false
        if (isNotNull(chat) && chat?.canShowQueueLayout() == true) {
            // The position is captured now, before the queue bar changes the layout. The posted
            // refresh then runs after that layout pass.
            val composingToSameChat = findLastVisiblePosition() == 0

            chatViewHolder.llQueue.visibility = View.VISIBLE
            chatViewHolder.llQueue.post {
                refreshIfNeeded(composingToSameChat)
            }
            // There are three display states. Reconnecting with no data gets centred text in the
            // reconnecting colour and no title. No data gets start-aligned text in the normal
            // colour and no title. With data, the padded number and the title are shown. Every
            // branch resets gravity and colour because the views keep them between calls.
            if (ChatRepository.dataReceivedFromSalesIQ.not() && ChatRepository.isChatReconnecting) {
                chatViewHolder.tvQueuePosition!!.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    it.layoutParams = layoutParams
                    it.setTextColor(
                        ColorUtils.getColorAttribute(
                            it.context,
                            AttrResources.queue_position_reconnecting_color
                        )
                    )
                    chatViewHolder.tvQueueTitle.let { tvQueueTitle ->
                        ViewStyler.hide(
                            tvQueueTitle
                        )
                    }
                }
            } else if (ChatRepository.dataReceivedFromSalesIQ.not()) {
                chatViewHolder.tvQueuePosition!!.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.gravity = Gravity.START
                    it.layoutParams = layoutParams
                    it.setTextColor(
                        ColorUtils.getColorAttribute(
                            it.context,
                            AttrResources.queue_position_color
                        )
                    )
                    chatViewHolder.tvQueueTitle.let { tvQueueTitle ->
                        ViewStyler.hide(
                            tvQueueTitle
                        )
                    }
                }
            } else {
                chatViewHolder.tvQueuePosition!!.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.gravity = Gravity.START
                    it.layoutParams = layoutParams
                    it.setTextColor(
                        ColorUtils.getColorAttribute(
                            it.context,
                            AttrResources.queue_position_color
                        )
                    )
                }
                // The "00" pattern pads to at least two digits, so 3 shows as "03", 12 as "12" and
                // 123 as "123".
                val queuePosition = DecimalFormat("00").format(LiveChatUtil.getLong(chat?.queuePosition))
                chatViewHolder.tvQueueNumber.text = queuePosition
                chatViewHolder.tvQueueTitle.let { tvQueueTitle ->
                    ViewStyler.show(
                        tvQueueTitle
                    )
                }
            }
            // A countdown starts only when the start time, end time and queue position are all
            // above zero. Otherwise isQueueActive stays false and the queue bar is hidden again
            // below.
            if (chat?.queueStartTime!! > 0 && chat?.queueEndTime!! > 0 && chat?.queuePosition!! > 0) {
                // Wait time grows with the position in the queue
                val diff =
                    LiveChatUtil.getInteger(chat?.queuePosition!! * chat?.queueEndTime!!)

                // The product is narrowed to Int for the timer. For example, position 3 with end
                // time 60 gives 180.
                startCountdown(chat?.queueStartTime!!, diff.toInt())
                isQueueActive = true
            }

            // The bar was made visible above, so it is hidden again here and any running timer is
            // cancelled when no countdown started.
            if (isQueueActive.not()) {
                chatViewHolder.llQueue.visibility = View.GONE
                if (isNotNull(chatActionListener)) {
                    chatActionListener?.cancel()
                }
            }
        } else {
            chatViewHolder.llQueue.visibility = View.GONE
            if (isNotNull(chatActionListener)) {
                chatActionListener?.cancel()
            }
        }
        // The options menu is rebuilt on every call so it matches the current queue state.
        activity?.invalidateOptionsMenu()
    }

    private fun observeMessageStates() {
        lifecycleScope.launch {
            // collectLatest cancels handling of the previous value when a new one arrives.
            getChatViewModel().replyMessageUId.collectLatest { selection ->
                messageActionListener?.replyMessage(selection)
            }
        }
        lifecycleScope.launch {
            getChatViewModel().currentEditMessage.collectLatest { selection ->
                messageActionListener.let {
                    if (it?.editMessage(selection) == true) {
                        chatViewHolder.etMessage
                    }
                }
            }
        }
    }

    fun showDiscardDialog() {
        AlertDialogHelper.showDialog(
            context = context,
            message =  getString(StringRes.discard_dialog_message),
            positiveButtonText = getString(StringRes.discard_dialog_positive),
            positiveButtonAction = { _, i ->
                onExitConfirmed(i)
            }
        )
    }

    override fun onTextChanged2(text: String) {
        // The keyboard is hidden before sending. When sending is not allowed, only a toast is
        // shown and the text is not sent.
        if (MessagingState.canSendMessage()) {
            if (isNotNull(chatViewHolder.etMessage)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.etMessage)
            }
            sendContextMessage(text, Message.g_2.Text)
        } else {
            Toast.makeText(
                context,
                StringRes.message_send_unavailable,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Bound to the main looper, so refreshMessages runs on the UI thread whichever thread posts.
     * Every message triggers a refresh, whatever its content.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    fun removeLayoutListener() {
        // The flag makes removal happen at most once per add and skips it when the listener was
        // never added.
        if (isLayoutListenerAdded) {
            chatViewHolder.chatRootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            isLayoutListenerAdded = false
        }
    }

    override fun openBotCardImage(item: Message) {
        // Any Throwable from building or starting the intent is logged instead of propagating.
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.etMessage)
            val intent = Intent(
                context,
                ViewBotCardImageActivity::class.java
            )
            intent.putExtra("IMAGEDNAME", DisplayNameFormatter.getInstance().format(item.displayName).toString())
            intent.putExtra("IMAGETIME", item.serverTime)
            intent.putExtra("IMAGEID", item.id)
            intent.putExtra("IMAGEURI", item.meta?.displayCard?.image)
            startActivity(intent)
        } catch (exp: Throwable) {
            LiveChatUtil.log(exp)
        }
    }

    /**
     * Keeps at most maxSize (3) entries. Push drops the oldest when full, and pop returns the
     * newest, or null when empty.
     */
    class ScrollHistory {
        private val scrollDataList: ArrayDeque<MessageScrollData> by lazy { ArrayDeque<MessageScrollData>() }
        val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0) // Remove the oldest item
            }
            scrollDataList.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            return if (scrollDataList.isNotEmpty()) scrollDataList.removeLast() else null
        }

        fun clear3() {
            scrollDataList.clear()
        }

        /**
         * Returns the backing deque itself, so changes made through it affect this history.
         */
        fun getMessages(): ArrayDeque<MessageScrollData> {
            return scrollDataList
        }
    }

    /**
     * Pairs a message with a position. Both are fixed once constructed.
     */
    class MessageScrollData(
        private val message: Message,
        private val position: Int
    ) {
        fun getMessage(): Message {
            return message
        }

        fun getPosition(): Int {
            return position
        }

    }
}
