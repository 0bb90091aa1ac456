package app.chat.ui

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import app.chat.adapter.ChatAdapter
import app.chat.base.BaseChatFragment
import app.chat.holder.ChatViewHolder
import app.chat.holder.InputViewHolder
import app.chat.listener.CardActionListener
import app.chat.listener.CardResultListener
import app.chat.listener.ChatActionListener
import app.chat.listener.ChatScrollListener
import app.chat.listener.ChatStateListener
import app.chat.markdown.MarkdownFormatter
import app.chat.store.WaitingChatStore
import app.chat.style.AppStyle
import app.chat.util.ListenerUtil
import app.resources2.StringRes
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.utils.LiveChatUtil
import conversation.usecase.GetFlowMessageUseCase
import livechat.ui.view.StringUtils

class ChatFragment : BaseChatFragment(), View.OnClickListener,
    TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener,
    ChatStateListener, ChatScrollListener {

    private var handler: Handler? = null

    private var uiHandler: Handler? = null

    private var chat: SalesIQChat? = null

    private var chatId: String? = null

    private var viewModel: ChatViewModel? = null

    private var chatAdapter: ChatAdapter? = null

    lateinit var chatViewHolder: ChatViewHolder

    lateinit var inputViewHolder: InputViewHolder

    private var attachmentUri: Uri? = null

    private var attachmentPending = false

    private var chatInputInitialized = false

    private var currentMessage: Message? = null

    private var retryCount = 0

    private var messageHandler: TimerHandler? = null

    private var conversationId: String? = null

    private var inputText: String = ""

    private val requestCode: Int

    private var actionBar: ActionBar? = null

    private var scrollListener: MessageScrollListener? = null

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    // Keeps the most recent scroll positions, dropping the oldest once maxSize is reached.
    class MessageScrollHistory {

        val scrollDataList: MutableList<MessageScrollData> by lazy { mutableListOf<MessageScrollData>() }

        /**
         * With maxSize 3, entries A, B, C plus D leave B, C, D.
         */
        fun add(messageScrollData: MessageScrollData) {
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        val maxSize: Int
            get() = 3

        /**
         * Returns the newest entry, last in first out, or null when empty.
         */
        fun pop(): MessageScrollData? {
            if (scrollDataList.isNotEmpty()) {
                return scrollDataList.removeAt(scrollDataList.size - 1)
            }
            return null
        }
    }

    fun updateStatusMessage() {
        // Closed chats (status 3 or 4) show the question as the title, prefixed with the visit id
        // when one exists, e.g. visitid 42 and question "Billing" give "#42 | Billing".
        if ((chatViewHolder.restrictInputView().visibility == View.VISIBLE || !LiveChatUtil.isChatEnabled() || !LiveChatUtil.isReopenEnabled()) && (chat != null && chat!!.status == 3 || chat != null && chat!!.status == 4)) {
            val spannedMessage =
                MarkdownFormatter.getInstance().format(LiveChatUtil.unescapeHtml(chat?.question))
            var resolvedQuestion: CharSequence = spannedMessage
            if (StringUtils.isNotNull(chat?.visitid) && chat?.visitid != null && chat!!.visitid.isNotEmpty()) {
                resolvedQuestion = "#" + chat?.visitid + " | " + spannedMessage
            }
            actionBar?.title = resolvedQuestion.toString()
            return
        }
        // Form-context chats in status 1 or 5 get only a subtitle; the title set earlier is left
        // as it is.
        if (LiveChatUtil.isFormContextStarted() && StringUtils.isNotNull(chat) && (chat!!.status == 5 || chat!!.status == 1)) {
            // Because && binds tighter than ||, this reads: no visitor id, or a triggered chat, or
            // (the chid matches the stored proactive_chid and the proactive form context has
            // started).
            if (chat!!.visitorid == null || chat!!.isTriggeredChat || chat!!.chid.equals(
                    AppStyle.getPreferences()?.getString("proactive_chid", ""),
                    ignoreCase = true
                ) && LiveChatUtil.isProActiveFormContextStarted()
            ) {
                actionBar?.setSubtitle(StringRes.formContextSubtitle)
                return
            }
        }
        // Waiting chats (status 1 or 5) with a null or empty attender email show the waiting
        // message; the "temp_chid" placeholder and triggered chats skip this branch.
        if (StringUtils.isNotNull(chat) && (chat!!.status == 1 || chat!!.status == 5) && (chat!!.attenderEmail == null || StringUtils.isNotNull(
                chat!!.attenderEmail
            ) && chat!!.attenderEmail.isEmpty()) && chat!!.chid != "temp_chid" && !chat!!.isTriggeredChat
        ) {
            if (actionBar != null) actionBar!!.title = getChatViewModel().getStatusMessage(
                chat!!.chid,
                GetFlowMessageUseCase.WaitType.WaitingMessage
            )
            return
        }
        val customTitle = ListenerUtil.getCustomTitle()
        // A non-empty custom title, or a missing attender name, falls back to updateToolbarTitle;
        // the attender name is shown only otherwise.
        if (customTitle != null && customTitle.isNotEmpty() || chat == null || chat!!.attenderName == null || chat!!.attenderName.isEmpty()) {
            updateToolbarTitle()
            return
        }
        actionBar?.title =
            MarkdownFormatter.getInstance().format(StringUtils.formatAttenderName(chat!!.attenderName))
    }

    /**
     * Every message posted here, whatever its what, triggers one full refreshMessages on the main
     * thread.
     */
    inner class MainThreadHandler : android.os.Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    fun refreshMessages() {

        // The input helper is anchored only for status 2 with a non-bot attender; every other case
        // clears the anchor.
        if (chat != null && chat!!.status == 2) {
            if (chat == null || chat!!.isBotAttender) {
                getInputHelper().setAnchor(null)
            } else if (chat != null && chat!!.status == 2 && !chat!!.isBotAttender) {
                getInputHelper().setAnchor(chatViewHolder.inputHelperAnchor())
            }
        } else {
            getInputHelper().setAnchor(null)
        }

        // Closed chats return early, so the input setup below never runs for them. The restrict
        // view's visibility is set in the async callback, which can land after the badge update.
        if ((StringUtils.isNotNull(chat) && (chat!!.status == 4 || chat!!.status == 3))) {
            hideChatViews()
            getChatViewModel().isMultipleChatRestrictedAsync { restricted: Boolean ->
                val reopenAllowed = ListenerUtil.isChatInputAllowed
                if (reopenAllowed && LiveChatUtil.isChatEnabled() && LiveChatUtil.isReopenEnabled() && !restricted && onVisibleScreen()) {
                    chatViewHolder.restrictInputView().visibility = View.VISIBLE
                    updateStatusMessage()
                    chatViewHolder.endChatView().setOnClickListener { resetFormState() }
                } else {
                    chatViewHolder.restrictInputView().visibility = View.GONE
                }
            }
            updateAdvertiseBadge()
            return
        }

        chatInputInitialized = true
        chatViewHolder.restrictInputView().visibility = View.GONE
        // While an attachment is pending, the input layouts keep their current visibility.
        if (!attachmentPending) {
            chatViewHolder.inputLayout().visibility = View.VISIBLE
            chatViewHolder.restrictedInputLayout().visibility = View.GONE
            chatViewHolder.photoAttachLayout().visibility = View.VISIBLE
        }


        if (canSendMessage()) {
            // The keyboard stays open only for an input card whose hideCustomMessage is not true.
            val shouldSkipHide =
                currentMessage != null && currentMessage!!.isInputCard && (currentMessage!!.meta?.hideCustomMessage != true)

            if (!shouldSkipHide) {
                LiveChatUtil.hideKeyboard(chatViewHolder.questionEditText())
            }

            if (currentMessage != null && currentMessage!!.meta != null && currentMessage!!.meta!!.hideCustomMessage == true) {
                hideChatViews(true)
            }

            chatViewHolder.photoAttachLayout().alpha = (0.38f)
            // The watcher and editor listener are removed while input is blocked; the else branch
            // adds them back.
            chatViewHolder.questionEditText().removeTextChangedListener(this)
            chatViewHolder.questionEditText().setOnEditorActionListener(null)
            chatViewHolder.questionEditText().isEnabled = false
            refreshInputBar(true)
            // updateInputLayout runs inside this callback as well as at the end, so the layout
            // also follows the hint set here.
            getChatViewModel().getLastOperatorMessage { lastMessage: Message? ->
                if (StringUtils.isNotNull(lastMessage?.meta)) {
                    val action = lastMessage?.meta?.action
                    if ("pending".equals(action, ignoreCase = true)) {
                        showEmailDialogFromOuter()
                        chatViewHolder.questionEditText().setText("")
                        chatViewHolder.questionEditText().setHint(StringRes.pendingActionHint)
                    } else if (StringUtils.isNotNull(lastMessage?.meta?.inputCard)) {
                        val type = lastMessage?.meta?.inputCard?.type
                        if (StringUtils.isNotNull(type)) {
                            showEmailDialogFromOuter()
                            chatViewHolder.questionEditText().setText("")
                            chatViewHolder.questionEditText().setHint(StringRes.inputCardHint)
                        }
                    }
                }
                updateInputLayout()
            }
        } else {
            val details = WaitingChatStore.getDetails(conversationId)
            // With no attender yet, typing is allowed if no start-chat request is outstanding, or
            // the opening call is known to be finished, and there is no chat or already some
            // messages; a null progress flag counts as still in progress. A campaign form card not
            // on the department field also enables it. Otherwise only status 1 or 2 with a visitor
            // id enables typing.
            val enableEditText: Boolean = run {
                if (details?.attenderId == null) {
                    if (!isStartChatRequested() || getChatViewModel().isChatOpeningApiInProgress == false) {
                        if (chat == null) {
                            return@run true
                        }
                        val messages = getChatViewModel().messagesStateFlow.value
                        if (messages != null && messages.isNotEmpty()) {
                            return@run true
                        }
                    }
                    val firstMessage = getChatViewModel().messagesStateFlow.value?.firstOrNull()
                    if (firstMessage?.meta?.isFormMessage == true && firstMessage?.meta?.fieldName != "department" && firstMessage?.meta?.inputCard?.type == Message.g_2.Campaign) {
                        return@run true
                    }
                }
                chat != null && (chat!!.status == 2 || chat!!.status == 1) && StringUtils.isNotEmpty(
                    chat!!.visitorid
                )
            }

            if (enableEditText) {
                chatViewHolder.photoAttachLayout().alpha = (1.0f)
                chatViewHolder.questionEditText().alpha = (1.0f)
                chatViewHolder.questionEditText().isEnabled = true
            } else {
                chatViewHolder.questionEditText().isEnabled = false
                chatViewHolder.photoAttachLayout().alpha = (0.38f)
                chatViewHolder.questionEditText().alpha = (0.38f)
            }

            chatViewHolder.questionEditText().addTextChangedListener(this)
            chatViewHolder.questionEditText().setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    // Done or Enter only hides the keyboard and consumes the event; nothing is
                    // sent here.
                    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(chatViewHolder.questionEditText().windowToken, 0)
                    return@setOnEditorActionListener true
                }
                false
            }

            if (chat != null && chat!!.status != 4 && !chat!!.draft.isNullOrEmpty()) {
                // The draft is restored only when no reply or edit is in progress.
                if (getChatViewModel().replyMessageUId.value.isNullOrEmpty() && getChatViewModel().currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                    setEditTextAndSelectEnd(chatViewHolder.questionEditText(), chat?.draft)
                }
            }
            // refreshInputBar gets the inverse flag: true when the field is disabled.
            refreshInputBar(!enableEditText)
        }
        updateInputLayout()
        updateAdvertiseBadge()
    }

    fun reloadChat() {
        val chatWindowActive = AppStyle.isChatWindowActive()
        // Falls back to chatId, then to "temp_chid", the same placeholder updateStatusMessage
        // excludes.
        val chid = if (StringUtils.isNotNull(
                chat
            )
        ) chat?.chid else if (chatId != null) chatId else "temp_chid"
        // The active flag is written back unchanged, only to pair it with the current chid.
        AppStyle.setChatWindowActive(chatWindowActive, chid)
        refreshMessages()
        updateQueueLayout()
        updateInputLayout()
        updateStatusMessage()
        updateOfflineMessageVisibility()
        showChatInput()
    }
}
