package app.chat.ui

import app.chat.base.BaseChatFragment
import app.chat.binders.MessageTextBinder
import app.chat.holders.AttachmentViewHolder
import app.chat.holders.ChatViewHolder
import app.chat.holders.EditViewHolder
import app.chat.holders.InputViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.chat.options.AttachmentOptionsAdapter
import app.color.ColorUtils
import app.color.ListProvider
import app.color.MessageHelper
import app.dialogs.AlertDialogHelper
import app.forms.FormConfig
import app.forms.model.FormType
import app.res.AppStyle
import app.res.ChatClock
import app.resources2.AttrResources
import app.resources2.DrawableResources
import app.resources2.StringRes
import app.session.SessionState
import app.settings.ScreenshotSettings
import app.store.WaitingChatStore
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.models.AttachmentOption
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.ui.view.FileSizeFormatter
import livechat.ui.view.StringUtils
import livechat.ui.view.ViewStyler
import scopes.AppScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher,
    CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener,
    ChatStateListener, ChatScrollListener {

    companion object

    // --- Inner MessageScrollData class ---
    class MessageScrollData(
        val message: Message,
        val position: Int
    )

    // --- Inner ScrollHistory class with constant max size ---
    class ScrollHistory {
        private val scrollDataList: MutableList<MessageScrollData> by lazy { ArrayList() }
        private val maxSize: Int = 3

        fun getMessages(): MutableList<MessageScrollData> = scrollDataList

        fun getMaxSize(): Int = maxSize

        fun push(messageScrollData: MessageScrollData) {
            // Holds at most 3 entries. Once full, each push drops the oldest, so with entries A,
            // B, C, pushing D leaves B, C, D.
            if(getMessages().size >= getMaxSize()) {
                getMessages().removeAt(0) // Remove the oldest element to maintain max size
            }
            getMessages().add(messageScrollData)
        }

        /**
         * Returns the newest entry first (last in, first out), or null when the history is empty.
         */
        fun pop(): MessageScrollData? =
            if(getMessages().isNotEmpty()) getMessages().removeAt(getMessages().size - 1) else null

        fun clear3() {
            getMessages().clear()
        }
    }

    var departmentName: String? = null
    var conversationId: String? = null
    lateinit var chatViewModel: ChatViewModel
    var chatTitle: String? = null
    var dialog: androidx.appcompat.app.a_2? = null
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var adapter: MessageTextBinder? = null
    var chat: SalesIQChat? = null
    var actionBar: i.a_2? = null
    var toolbar: Toolbar? = null
    var uiHandler: Handler? = null
    var secondaryHandler: Handler? = null
    var inputText: String = ""
    var inputViewHolder: InputViewHolder? = null
    var chatActionListener: EditViewHolder? = null
    var footerViewHolder: AttachmentViewHolder? = null
    var attachmentHandler: MessageHelper? = null
    var isFormEnabled: Boolean = false
    var attachmentUri: Uri? = null
    var retryCount: Int = 0
    var lastVisiblePosition: Int = 0
    var dialog2: androidx.appcompat.app.a_2? = null
    var formPending: Boolean = false
    val backPressedCallback: f.c_2<Intent>

    override fun onSkip() {
        if(AppStyle.canSkip()) {

            if(StringUtils.isNotNull(chatViewHolder.getMessageInput())) {
                LiveChatUtil.hideKeyboard(chatViewHolder.getMessageInput())
            }

            // The draft is cleared and the last-message time updated before the sync, so the
            // stored conversation matches the emptied input.
            val chat = chat
            chat?.setDraft("")
            chat?.setLastmsgtime(ChatClock.currentTime())
            ConversationProvider.syncConversation(chat)
            chatViewHolder.getMessageInput().setText("")

            // A skip is sent as the placeholder text "-" with the Skip type.
            sendTextMessage("-", Message.MessageType.Skip)
        } else {
            Toast.makeText(context,StringRes.skip_not_available,Toast.LENGTH_SHORT).show()
        }
    }

    override fun onChatStatusRefresh() {
        // The status is read on the IO dispatcher. Only the UI update switches to the main
        // dispatcher, and any failure is logged instead of propagating.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Refresh only applies to a chat whose status is 2.
                if(StringUtils.isNotNull(currentChat(this@ChatFragment)) && currentChat(this@ChatFragment)?.getStatus() == 2 ) {
                    ListProvider.create().let {
                        withContext(Dispatchers.Main.immediate) {
                            chatStatusCoroutine(this@ChatFragment, it)
                        }
                    }
                }
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
    }

    fun sendWithConsent(
        chat: SalesIQChat?,
        message: Message?,
        z1: Boolean
    ) {
        // When consent is required, sending happens only inside the dialog callback rather than
        // immediately.
        if(LiveChatUtil.requireChatGDPRConsent()) {
            showGdprConsentDialog(message?.getContent()) { di,
                i1 ->
                sendMessage(chat, message, z1)
            }
        } else {
            sendMessage(chat, message, z1)
        }
    }

    /**
     * Bound to the main looper, so handleScheduledUpdate always runs on the main thread.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            handleScheduledUpdate()
        }
    }

    /**
     * Only one countdown runs at a time because any previous one is cancelled first.
     */
    fun startCountDown(l1: Long, i1: Int) {
        val l: Long = LiveChatUtil.getTimeRemaining(l1, i1)
        if(StringUtils.isNotNull(chatActionListener)) chatActionListener?.cancel()
        if(l < 0) onTimerFinish()
        // The remaining value is multiplied by 1000, so 5 becomes 5000 with a 1000 tick interval.
        // A negative result is clamped to 0 so the countdown length is never negative.
        val l2: Long = l * 1000
        val l3: Long = if(l2 >= 0) l2 else 0L
        val finalL3 = l3
        chatActionListener = EditViewHolder(finalL3,1000L)
        chatActionListener?.setListener(this)
        chatActionListener?.start()
    }

    /**
     * Records where the tapped message sat before jumping to the replied-to message, so the jump
     * can later be undone from the scroll history.
     */
    override fun onReplyClick(message: Message) {
        if(message.getReplyTo()?.getUniqueID() != null) {
            val height: Int = chatViewHolder.getMessageList().getHeight()
            // This is the usable list height above the bottom padding. For example, a height of
            // 1200 with 100 padding gives 1100.
            val i1 = height - chatViewHolder.getMessageList().getPaddingBottom()
            val view: View? = layoutManager?.let { lm->
                lm.R(getViewModel().getMessagePositionUID(message.getUniqueID()))
            }
            // The view can be null here. The stored offset is the gap from the view's bottom to
            // the usable bottom edge, e.g. 1100 - 800 = 300.
            val k1: Int = StringUtils.orZero(view?.getBottom())
            val messageScrollData = MessageScrollData(message, i1 - k1)
            getScrollHistory().push(messageScrollData)
            scrollToMessage(message.getReplyTo())
        } else {
            LiveChatUtil.log("Replied message UID must be non-null")
        }
    }

    fun enableMessageInput() {
        formPending = false
        if(!SessionState.isSynced()) {
            ChatClock.syncTime()
        }
        // 8 is View.GONE, so the status view takes no space once input is enabled.
        chatViewHolder.getStatusView().setVisibility(8)
        updateSendButtonState()
        chatViewHolder.getInputLayout().setVisibility(View.VISIBLE)
        chatViewHolder.getInputContainer().setVisibility(View.VISIBLE)
        chatViewHolder.getInputContainer().setAlpha(1.0f)
        chatViewHolder.getMessageInput().setEnabled(true)
        chatViewHolder.getMessageInput().addTextChangedListener(this)
        // The IME send action is always consumed. The send button is clicked only when the field
        // has text.
        chatViewHolder.getMessageInput().setOnEditorActionListener(TextView.OnEditorActionListener { p0, p1, p2 ->
            if(p1 == EditorInfo.IME_ACTION_SEND) {
                if(StringUtils.isNotNull(p0?.text)) {
                    chatViewHolder.getSendButton()?.performClick()
                }
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
        chatViewHolder.getMessageInput().setHint(StringRes.message_input_hint)
        toggleInputRestriction(false)
        refreshInputOptions()
        chatViewHolder.getMessageInput().requestFocus()
        LiveChatUtil.showKeyboard(chatViewHolder.getMessageInput())
    }

    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        backPressedCallback.a(intent)
    }

    override fun onTimerTick(l1: Long) {

    }

    fun markLastMessageRead() {
        // Runs on the IO scope, so the message lookup and read call stay off the main thread.
        AppScopes.getIoScope().launch {
            // Picks the first message that is not from the visitor's anon ID, not yet read, not
            // from a bot, and whose unique ID contains "_".
            val message: Message? =
                (getViewModel().getMessagesStateFlow().value)?.firstOrNull { temp_message ->
                (temp_message?.getSender() != LiveChatUtil.getAnnonID() &&
                        temp_message?.isRead() != true &&
                        temp_message != null && !temp_message.isBot()) &&
                        StringUtils.isNotNull(temp_message.getUniqueID()) &&
                        temp_message.getUniqueID().contains("_")
            }
            // A read receipt is sent only for a chat with status 2, a visitor ID, and read
            // receipts enabled.
            if(StringUtils.isNotNull(message) &&
                StringUtils.isNotNull(currentChat(this@ChatFragment)) &&
                currentChat(this@ChatFragment)?.getStatus() == 2 &&
                StringUtils.isNotNull(currentChat(this@ChatFragment)?.getVisitorid()) &&
                AppStyle.isReadReceiptEnabled()
            ) {
                val chatViewModel: ChatViewModel = getViewModel()
                val visitorId: String? = currentChat(this@ChatFragment)?.getVisitorid()
                chatViewModel.readMessage(visitorId!!,message!!.getUniqueID())
            }
        }
    }

    fun showFileSizeLimitDialog(
        z1: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        getActivity()?.let {
            // z1 selects the smaller limit of 10485760 bytes (10 × 1024 × 1024). Otherwise the
            // 50000000-byte limit is shown.
            dialog = AlertDialogHelper.showAlert(
                it,
                message = if(z1) getString(StringRes.file_size_limit_message, FileSizeFormatter.format(10485760L)) else getString(
                    StringRes.attachment_size_limit_message, FileSizeFormatter.format(50000000L)
                ),
                positiveButtonText = getString(StringRes.file_size_limit_ok),
                positiveButtonListener = listener,
                negativeButtonText = getString(StringRes.file_size_limit_cancel)
            )
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        setHasOptionsMenu(true)
        activity?.let { actionBar = (it as? i.c_2)?.getSupportActionBar() }
        toolbar = (activity as? ChatActivity)?.getToolbar()
        actionBar?.let {
            if(StringUtils.isNotNull(context)) it.s(ColorDrawable(ColorUtils.getAttrColor(this.context, AttrResources.toolbar_background_color)))
            it.v(true)
            it.z(true)
            it.u(true)
            it.C(null)
        }
    }

    override fun onActivityResult(
        i1: Int,
        i2: Int,
        intent: Intent?
    ) {
        // Only the request code is forwarded. The result code and the returned intent are not used
        // here.
        lifecycleScope.launch {
            activityResultTask(i1) }
    }

    override fun onClick(view: View) {
        if(view == chatViewHolder.getAttachmentButton()) {
            if(!LiveChatUtil.isFileSharingEnabled()) {
                return
            }
            val builder: androidx.appcompat.app.a_2.a_3? = getActivity()?.let { AlertDialogHelper.createBuilder(it) }
            val fileOptionsAdapter = AttachmentOptionsAdapter()
            // The screenshot entry is optional, so the index handed to the option listener depends
            // on which entries were added before it.
            if(LiveChatUtil.canShowScreenshotOption() && ScreenshotSettings.disabled == false) {
                fileOptionsAdapter.addOption(AttachmentOption(
                    getString(StringRes.attachment_option_screenshot),
                    DrawableResources.ic_attachment_screenshot))
            }
            fileOptionsAdapter.addOption( AttachmentOption(
                getString(StringRes.attachment_option_media),
                DrawableResources.ic_attachment_media))
            if( LiveChatUtil.showFileShare())  {
                fileOptionsAdapter.addOption( AttachmentOption(
                    getString(StringRes.attachment_option_file)
                ,DrawableResources.ic_attachment_file))
            }
            // Create a RecyclerView as the custom view
            val recyclerView = RecyclerView(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
                adapter = fileOptionsAdapter
            }
            builder?.s(recyclerView)
            fileOptionsAdapter.setOnOptionClickListener { i ->onAttachmentOptionSelected(fileOptionsAdapter,this,i) }
            dialog2 = builder?.a()
            dialog2?.show()
            return
        }
        if(view != chatViewHolder.getSendButton()) {
            return
        }
            // The conversation leaves the waiting store on every send tap, even when the text
            // turns out to be empty.
            WaitingChatStore.remove(conversationId)

            // Strips leading and trailing control and space characters
            val messageText = chatViewHolder.getMessageInput().getText().toString().trim { it <= ' ' }

            // Whitespace-only input sends nothing.
            if(messageText.isEmpty()) {
                return
            } else {
                lifecycleScope.launch {
                    // With no form context started, the text goes straight out when chat forms are
                    // disabled or all form messages for the department have arrived. This path
                    // skips the consent check.
                    if(!LiveChatUtil.isFormContextStarted()) {
                        if(!FormConfig.isEnabled(FormType.Chat)) {
                            sendMessageDirectly(this@ChatFragment, messageText)
                            return@launch
                        }
                        if(getViewModel().isAllFormMessagesReceived(
                                currentChat(this@ChatFragment)?.getDeptid()
                            )
                        ) {
                            sendMessageDirectly(this@ChatFragment, messageText)
                            return@launch
                        }
                    }
                    // When consent is required, the message is only submitted from the dialog's
                    // accept callback. Dismissing the dialog sends nothing.
                    if(LiveChatUtil.requireChatGDPRConsent()) {
                        showGdprConsent(
                            this@ChatFragment,
                            messageText
                        ) { di, i5 ->
                            ViewStyler.refresh(getContentView(this@ChatFragment))
                            onGdprAccepted(this@ChatFragment)
                            submitMessage(
                                this@ChatFragment,
                                messageText
                            )
                        }
                    } else {
                        submitMessage(this@ChatFragment, messageText)
                    }
                }
            }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshLayout()
        // Posting to the list defers the restore until after the pending layout pass for the new
        // configuration.
        chatViewHolder.getMessageList().post {
            restoreLayoutAfterConfigChange(this)
        }
    }

}
