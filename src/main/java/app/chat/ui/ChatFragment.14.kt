package app.chat.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import adapters.MessageTextBinder
import common.AppStyle
import common.ChatClock
import dialogs.AlertDialogHelper
import fragments.BaseChatFragment
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import app.resources2.StringRes
import livechat.ui.view.StringUtils
import viewholders.AttachmentViewHolder
import viewholders.ChatViewHolder
import viewholders.EditViewHolder

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {
    private var lastMessage: Message? = null
    private var messageHandler: TimerHandler? = null
    internal lateinit var chatViewHolder: ChatViewHolder
    internal var layoutManager: LinearLayoutManager? = null
    internal val lazyDelegate: Lazy<*>
    internal var adapter: MessageTextBinder? = null
    internal var chat: SalesIQChat? = null
    internal var actionBar: i.a_2? = null
    internal var handler: Handler? = null
    internal var chatActionListener: EditViewHolder? = null
    private var footerViewHolder: AttachmentViewHolder? = null
    private var chatTitle: String? = null
    private var draftText: String? = null
    private var handOffPending = false
    private var attachmentPending = false
    private var retryCount = 0
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private var lastVisiblePosition = 0
    private var isEditing = false

    // True when the last message hides or locks the composer and the chat has not ended.
    internal val canSendMessage: Boolean
        get() {
            val message = lastMessage
            var isInputBlocked = false
            if (StringUtils.isValid(chat) && StringUtils.isValid(layoutManager) && message != null) {
                if (chat?.isBotAttender == true) {
                    // While a bot attends, the newest message coming from the anonymous visitor id
                    // keeps the composer blocked.
                    isInputBlocked = if (message.sender == LiveChatUtil.getAnnonID()) {
                        true
                    } else if (message.isInputCard) {
                        if (message.meta?.isFormMessage != true) {
                            true
                        } else {
                            if (message.meta.fieldName != "department") {
                                message.meta.inputCard?.type
                            }
                            false
                        }
                    } else if (message.meta != null && !message.isUnImplementedCard) {
                        if (message.meta.action?.equals("pending", ignoreCase = true) == true) {
                            val elapsedTime = ChatClock.now() - message.serverTime
                            // A pending action keeps the composer blocked for RESEND_EXPIRE_LIMIT
                            // after the server time. The delayed message 0 makes the check run
                            // again when that window closes: sent 60000 ms ago, it fires in 120000
                            // ms. Any earlier message 0 is removed first, so only one is ever
                            // queued.
                            if (elapsedTime < RESEND_EXPIRE_LIMIT) {
                                handler?.removeMessages(0)
                                handler?.sendEmptyMessageDelayed(0, RESEND_EXPIRE_LIMIT - elapsedTime)
                                true
                            } else {
                                false
                            }
                        } else {
                            message.meta.hideInput == true
                        }
                    } else {
                        false
                    }
                    // These checks only ever set the block, never clear it. A department form, or
                    // "wait_for_user_input" with typing disallowed or the custom message hidden,
                    // blocks input whatever the branches above decided.
                    if (message.isDepartmentForm) {
                        isInputBlocked = true
                    } else if (StringUtils.isValid(message.meta?.behaviour) && message.meta?.behaviour?.equals("wait_for_user_input", ignoreCase = true) == true && (message.meta.allowTyping == false && !message.isUnImplementedCard || message.meta.hideCustomMessage)) {
                        isInputBlocked = true
                    }
                } else {
                    isInputBlocked = isFormInputBlocked(message) || message.meta?.hideInput == true || StringUtils.isValid(message.meta?.behaviour) && message.meta?.behaviour?.equals("wait_for_user_input", ignoreCase = true) == true && message.meta.allowTyping == false && !message.isUnImplementedCard
                }
            }
            // A block is ignored once the chat status is 3 or 4, so such chats report false.
            if (isInputBlocked) {
                if (chat != null) {
                    if (chat?.status == 4) return false
                    if (chat?.status == 3) return false
                }
                return true
            }
            return false
        }

    override fun afterTextChanged(s: Editable) {
    }

    override fun onFileUploadRequested(message: Message) {
        // Without an input card or allowed extensions, no picker is launched.
        message.meta?.inputCard?.let { inputCard ->
            inputCard.allowedFileExtensions?.let { types ->

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypes(types))
                // More than one file may be picked only when the card's maximumLimit is above 1.
                if (message.meta.inputCard.maximumLimit > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                // The broad type is needed for EXTRA_MIME_TYPES to narrow the picker to the
                // allowed types.
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                activityResultLauncher.launch(intent)
            }
        }
    }

    internal val isSendEnabled: Boolean
        get() {
            var isValid = false
            if (AppStyle.isChatEnabled()) {
                if (chat == null) {
                    // Without a chat, sending needs a valid chatIdKey and text that is not blank
                    // after trimming.
                    if (StringUtils.isValid(chatIdKey)) isValid = chatViewHolder.inputView().text.toString().trim { it <= ' ' }.isNotEmpty()
                } else {
                    isValid = chatViewHolder.inputView().text.toString().trim().isNotEmpty()
                    if (isValid) isValid = !canSendMessage
                    if (!isValid) {
                        // Status 1 lets non-blank text through even when the composer is blocked.
                        if (chat?.status == 1) {
                            if (StringUtils.isValid(chatIdKey)) isValid = chatViewHolder.inputView().text.toString().trim { it <= ' ' }.isNotEmpty()
                        }
                    } else {
                        chatViewModel.messagesStateFlow.value?.firstOrNull()?.let { message ->
                            // A pending own form message or a typing indicator decides by the form's age.
                            val isOwnFormMessage = LiveChatUtil.isFormContextStarted() && chat?.status != 2 && StringUtils.isValid(chatIdKey) && chatIdKey.equals(message.sender, ignoreCase = true)
                            if (isOwnFormMessage || message.isTyping == true) {
                                // Sending is allowed only once the form message is more than 30000
                                // ms old. For example, with clientTime 10000 and now 45000, 40000
                                // < 45000 passes.
                                isValid = StringUtils.isValid(chatIdKey) && chatIdKey.equals(message.sender, ignoreCase = true) && chatViewModel.currentFormMessage != null && message.clientTime + 30000 < ChatClock.now()
                            }
                        }
                    }
                }
            }
            if (isValid) {
                // Text identical to the edited message's content or comment counts as unchanged
                // and disables sending. With no edit in progress, null never equals the text.
                if (chatViewModel.currentEditMessage.value?.content != chatViewHolder.inputView().text.toString() && chatViewModel.currentEditMessage.value?.comment != chatViewHolder.inputView().text.toString()) {
                    return true
                }
            }
            return false
        }

    fun dismissEmailDialog() {
        // Without a context the builder is null, and every later step is skipped, so no dialog
        // appears.
        val builder = context?.let { AlertDialogHelper.builder(it) }
        val emailLayout = LinearLayout(activity)
        emailLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val editEmail = EditText(activity)
        editEmail.typeface = AppStyle.regularTypeface()
        editEmail.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(AppStyle.dpToPx(16f), AppStyle.dpToPx(16f), AppStyle.dpToPx(16f), 0)
        editEmail.layoutParams = layoutParams
        if (StringUtils.isValid(ZohoLiveChat.e_2.e())) {
            setEditTextAndSelectEnd(editEmail, ZohoLiveChat.e_2.e())
        }
        emailLayout.addView(editEmail)
        builder?.setView(emailLayout)

        builder?.setTitle(StringRes.emailDialogTitle)
        builder?.setPositiveButton(StringRes.emailDialogPositive) { dialog: DialogInterface, which: Int ->
            onEmailConfirmed(editEmail, this@ChatFragment, dialog, which)
        }
        val alert = builder?.create()
        // The input listener and the show listener are attached before show() so both apply from
        // the first display.
        alert?.let { AlertDialogHelper.attachInputListener(it, DialogTextListener(editEmail, it)) }
        alert?.setOnShowListener { dialogInterface: DialogInterface ->
            onEmailDialogShown(alert, this@ChatFragment, emailLayout, editEmail, dialogInterface)
        }
        alert?.show()
    }

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * This is a bounded stack of at most historyMaxSize entries. Pushing A, B, C, D leaves B, C,
     * D, and pop then returns D.
     */
    class ScrollHistory {
        val historyMaxSize = 3 // Maximum number of entries kept in the history
        private val scrollDataList: MutableList<MessageScrollData> by lazy {
            ArrayList()
        }

        val history: MutableList<MessageScrollData>
            get() = scrollDataList

        fun push(messageScrollData: MessageScrollData) {
            // At capacity the oldest entry at index 0 is dropped to make room.
            if (history.size >= historyMaxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            if (history.isNotEmpty()) {
                return history.removeAt(history.size - 1)
            }
            return null
        }

        fun clearScrollHistory() {
            history.clear()
        }
    }

    fun isFormInputBlocked(message: Message): Boolean {
        // Blocks for a form message that asks for the department, carries a Campaign input card,
        // or is the visitor's own message still sending.
        return message.meta?.isFormMessage == true && (message.meta?.fieldName == "department" || message.meta?.inputCard?.type == Message.g_2.Campaign || message.sender == LiveChatUtil.getAnnonID() && message.status == Message.f_2.Sending)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onAddedToQueue() {
        chatViewHolder.queueTextView().text = resources.getString(StringRes.queueStatus)
        chat?.queueStartTime = ChatClock.now()
        com.zoho.livechat.android.provider.a_2.syncConversation(chat)
        // The TimerTask runs on the Timer's own thread after 2000 ms, so view work is posted back
        // to the UI thread. It is skipped if the activity or chat is gone by then.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (StringUtils.isValid(activity) && StringUtils.isValid(chat)) {
                    activity?.runOnUiThread {
                        val queueStartTime = chat!!.queueStartTime
                        val position = LiveChatUtil.getInteger(chat!!.queuePosition * chat!!.queueEndTime)
                        scrollToMessageId(this@ChatFragment, queueStartTime, position.toInt())
                    }
                }
            }
        }, 2000L)
    }

    internal val isWaitingForAgent: Boolean
        get() {
            return isFeatureEnabled && (chat?.isBotAttender != true) && chat?.status == 2
        }

    internal fun updateHandOffState(messages: List<Message>) {
        // The flag is reset on every call, so the hand-off layout shows only while the first
        // message still offers a hand-off.
        handOffPending = false
        if (chat?.status == 2 && chat?.isBotAttender == true) {
            messages.firstOrNull()?.takeIf { it.isTyping == null && it.isBot && StringUtils.isValid(it.meta) && it.meta.canHandOff == true }?.let {
                handOffPending = true
                // Without a hand-off configuration, chatTitle and draftText keep their earlier
                // values.
                it.meta?.handOffConfiguration?.let {
                    chatTitle = it.text
                    draftText = it.acknowledgement
                }
            }

        }
        if (handOffPending && AppStyle.isChatEnabled()) {
            chatViewHolder.handOffLayout().visibility = View.VISIBLE
            // Empty texts leave the views' current text in place.
            if (!chatTitle.isNullOrEmpty()) chatViewHolder.handOffTextView().text = chatTitle
            if (!draftText.isNullOrEmpty()) chatViewHolder.handOffAcknowledgementView().text = draftText
            chatViewHolder.handOffButton().setOnClickListener { view -> onTransferClicked(this, view) }
        } else chatViewHolder.handOffLayout().visibility = View.GONE
    }

    fun showAlert(title: String?, message: String?, positiveListener: DialogInterface.OnClickListener?, dismissListener: DialogInterface.OnDismissListener?) {
        AlertDialogHelper.showAlertDialog(context, title = title, message = message, positiveButtonTextListener = positiveListener, dismissListener = dismissListener)
    }

    override fun onMessageAction(message: Message) {
        lifecycleScope.launch {
            FeedbackRatingCheck(message, this@ChatFragment)
        }
    }

    val canStartConversation: Boolean
        get() = isInputBlank && isComposerEnabled && chat?.isBotAttender != true && chatViewModel.currentEditMessage.value == null && chat?.status == 2

    companion object {
        /**
         * This is 180000 ms, which is three minutes.
         */
        private const val RESEND_EXPIRE_LIMIT = (180 * 1000).toLong()
    }

    internal fun updateInputType(message: Message?) {
        chatViewHolder.inputView()?.inputType = if (message?.meta?.isFormMessage == true) {
            // Only "phone" and "email" formats change the keyboard. Every other format, and
            // non-form messages, get multi-line input with sentence capitals.
            when (message.meta.format) {
                "phone" -> InputType.TYPE_CLASS_PHONE
                "email" -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                else -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
        } else InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }

    inner class MainThreadHandler: Handler(Looper.getMainLooper()){
        /**
         * msg.what is ignored, so every message delivered here triggers a refresh.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }
}
