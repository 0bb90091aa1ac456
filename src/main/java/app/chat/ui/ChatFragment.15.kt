package app.chat.ui

import adapters.DepartmentAdapter
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseChatFragment
import binders.MessageTextBinder
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.provider.b_2
import com.zoho.livechat.android.utils.LiveChatUtil
import core.AppStyle
import core.TimeUtil
import dialogs.AlertDialogHelper
import livechat.ui.view.StringUtils
import helpers.ColorUtils
import app.color.DepartmentHelper
import holders.AttachmentViewHolder
import holders.ChatViewHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import app.resources2.AttrResources
import app.resources2.StringRes

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener,
    View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    private var handler: Handler? = null
    private var chatId: String? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutListenerAttached = false
    private var firstMessageSnapshot: Message? = null
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var adapter: MessageTextBinder? = null
    private var layoutManager: LinearLayoutManager? = null
    private var footerViewHolder: AttachmentViewHolder? = null
    private var uiHandler: Handler? = null
    private var lastVisiblePosition: Int = 0
    private var chat: SalesIQChat? = null
    private val contextLazy = lazy { requireContext() }
    val chatViewModel by activityViewModels<ChatViewModel>()

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    /**
     * Keeps the most recent scroll positions, dropping the oldest one once full.
     */
    class MessageScrollDataStack {
        val scrollDataList: MutableList<MessageScrollData> by lazy { mutableListOf() }

        val maxSize: Int
            get() = 3

        /**
         * With maxSize 3, pushing A, B, C and then D drops A, leaving B, C, D, so the next pop
         * returns D.
         */
        fun push(messageScrollData: MessageScrollData) {
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        fun pop(): MessageScrollData? =
            takeIf { scrollDataList.isNotEmpty() }?.let { scrollDataList.removeAt(scrollDataList.size - 1) }
    }

    /**
     * Show department list in a dialog
     */
    fun showDepartmentListDialog(
        salesIQChat: SalesIQChat?,
        question: String?,
        respondedMessage: Message.RespondedMessage?
    ) {
        LiveChatUtil.log("showDepartmentListDialog " + Log.getStackTraceString(Throwable()))
        // The chat is looked up in order: the given chat, then "temp_chid", then chatId or
        // "trigger_temp_chid" when chatId is null.
        chat = salesIQChat ?: LiveChatUtil.getChat("temp_chid")
        if (chat == null) chat = LiveChatUtil.getChat(chatId ?: "trigger_temp_chid")
        if (StringUtils.isNotNull(chat)) {
            chat?.question = question

            val hasGDPRConsentEnabled = LiveChatUtil.requireChatGDPRConsent()
            if (!hasGDPRConsentEnabled) a_2.syncConversation(chat)
            // Statuses 5 and 6 both count as visitor-initiated when fetching departments.
            val isVisitorInitiatedMessage = chat?.status == 6 ||
                    chat?.status == 5
            val departmentList = DepartmentHelper.getDepartments(isVisitorInitiatedMessage, null, chat?.convID)
            // When a department is already set, no dialog is shown. Status 6 is moved to 5 and
            // synced before the question is sent.
            if (StringUtils.isNotNull(chat?.deptid) && chat?.deptid!!.isNotEmpty()) {
                if (chat?.status == 6) {
                    chat?.setStatus(5)
                    a_2.syncConversation(chat)
                }
                val country = DepartmentHelper.getDepartment(chat?.deptid)
                sendQuestionMessage(chat, chat?.question, LiveChatUtil.getChatConsentConfig(), country?.isOnline == true, respondedMessage)
            } else if (departmentList.size == 1) {
                chat?.deptid = departmentList[0].id
                chat?.departmentName = departmentList[0].name
                // Syncs when consent is not required, or when status 6 must first become 5.
                if (hasGDPRConsentEnabled.not() || chat?.status == 6) {
                    if (chat?.status == 6) chat?.setStatus(5)
                    a_2.syncConversation(chat)
                }
                val country = DepartmentHelper.getDepartment(departmentList[0].id)
                sendQuestionMessage(chat, chat?.question, LiveChatUtil.getChatConsentConfig(), country?.isOnline == true, respondedMessage)
            } else if (departmentList.isNotEmpty()) {
                val adapter = DepartmentAdapter(activity, departmentList)
                val builder = activity?.let { AlertDialogHelper.createBuilder(it) }
                val lay = RelativeLayout(activity)
                lay.setPadding(0, 0, 0, AppStyle.dpToPx(10f))
                val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val listView = ListView(activity)
                listView.layoutParams = layoutParams
                listView.adapter = adapter
                listView.setDivider(null)
                lay.addView(listView)
                val title = TextView(activity)
                title.setText(StringRes.chooseDepartment)
                title.setPadding(AppStyle.dpToPx(10f), AppStyle.dpToPx(20f), AppStyle.dpToPx(10f), 0)
                title.gravity = Gravity.CENTER
                title.textSize = 20f
                builder?.setCustomTitle(title)
                builder?.setView(lay)
                // The dialog is created before the click listener is set, so the handler receives
                // the dialog it belongs to.
                val alert = builder?.create()
                listView.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, rowId: Long ->
                    onDepartmentSelected(listView, this@ChatFragment, hasGDPRConsentEnabled, respondedMessage, alert, parent, view, position, rowId)
                }
                alert?.setOnCancelListener(DialogInterface.OnCancelListener { di ->
                    onChatDialogDismissed(this@ChatFragment, di)
                })
                alert?.show()
            } else {
                if (chat?.status == 5 || chat?.status == 6) {
                    chat?.question = ""
                    chat?.setStatus(6)
                    a_2.syncConversation(chat)
                    chat?.chid?.let { chatViewModel.deleteMessage(it, Message.g_2.Question) }
                } else {
                    a_2.delete(activity?.contentResolver, b_2.a_2.a, "CHATID=?", arrayOf(chat?.chid))
                    chat = null
                    LiveChatUtil.removeActiveChatPKID()
                }
                reloadChat()
            }
        }
    }

    override fun onMessageEdited(salesIQMessage: Message) {
        // orZero treats a missing size as 0, so only a positive local file size is reset.
        if (StringUtils.orZero(salesIQMessage.extras?.localFileSize) > 0) {
            chatViewModel.updateMessageExtras(salesIQMessage.id, salesIQMessage.extras?.copy(localFileSize = 0L))
        }
    }

    fun applyFontScale(height: Float) {
        val layoutParams = (chatViewHolder.containerView.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The passed value is divided by 100, so 50 gives 0.5.
            W = height / 100
        }
        chatViewHolder.containerView.layoutParams = layoutParams
        // A value of 0 also forces a zero layout height and requests a new layout.
        if (height == 0F) {
            chatViewHolder.containerView.layoutParams.height = 0
            chatViewHolder.containerView.requestLayout()
        }
    }

    /**
     * A limit applies only to form messages with a positive maximumLength. Otherwise
     * Integer.MAX_VALUE leaves the length effectively unbounded.
     */
    fun applyInputLengthFilter(message: Message?) {
        chatViewHolder.inputField?.let { editText ->
            val maxLength = if (message?.meta?.isFormMessage == true) {
                message.meta?.inputCard?.maximumLength?.takeIf { StringUtils.isGreaterThan(it, 0) } ?: Integer.MAX_VALUE
            } else {
                Integer.MAX_VALUE
            }

            // Assigning a new array replaces every filter previously set on the field.
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
    }

    /**
     * Bound to the main looper, so refreshMessages runs on the UI thread whichever thread posts.
     * Every message triggers a refresh regardless of its contents.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    override fun onMessageRead(salesIQMessage: Message) {
        val chatStatus = chat?.status
        // While a form is in progress (status 1 or 5 with a form, or status 7 with a proactive
        // form), the message content is resubmitted as the form input. Null content becomes an
        // empty string.
        val hasActiveForm = (chatStatus == 1 || chatStatus == 5) && LiveChatUtil.isFormContextStarted()
        val hasProActiveForm = chatStatus == 7 && LiveChatUtil.isProActiveFormContextStarted()
        if (hasActiveForm || hasProActiveForm) {
            sendInputValue(salesIQMessage.content ?: "")
            return
        }
        // Otherwise the message is retried, and the exit dialog is shown only when the callback
        // reports true.
        chatViewModel.retrySendingMessage(salesIQMessage) {
            if (it) {
                this@ChatFragment.showExitDialog(false)
            }
        }
    }

    /**
     * Nothing is built or sent when chat is null. The consent dialog appears only when consent is
     * 1 and the stored flag is exactly false. Missing preferences give null and skip the dialog.
     */
    fun sendQuestionMessage(currentChat: SalesIQChat?, question: String?, consent: Int, isOnline: Boolean, messsage: Message.RespondedMessage?) {
        val preference = AppStyle.getPreferences()
        val gdprConsent = preference?.getBoolean("chat_gdpr_consent", false)
        // Held in a reference object so the dialog callbacks and the direct path share one message
        // instance.
        val newMessage = Ref.ObjectRef<Message>()
        val timestamp = TimeUtil.getCurrentTime()
        chat?.let {
            newMessage.element = Message.c(
                it.convID,
                it.visitorid,
                it.chid,
                Message.g_2.Question,
                Message.f_2.Sending,
                timestamp,
                "",
                question,
                timestamp,
                timestamp,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                messsage
            )
            if (consent == 1 && gdprConsent == false) {
                var spannableConsent = SpannableString(LiveChatUtil.getChatConsentContent())
                // Empty consent content falls back to the default consent text.
                if (spannableConsent.isEmpty()) spannableConsent = SpannableString(getString(StringRes.consentDefaultContent))
                val consentLongPolicyMessage = getString(StringRes.consentPolicyLink)
                val policyUrl = LiveChatUtil.getChatConsentPolicyUrl()
                var spannableConsentLongPolicyMessage: SpannableString

                if (!policyUrl.isNullOrEmpty()) {
                    // The policy text follows a single space, so both spans start at the content
                    // length plus 1. For example, 20-character content gives spans from 21 to the
                    // end, covering only the link text.
                    spannableConsentLongPolicyMessage = SpannableString("$spannableConsent $consentLongPolicyMessage")
                    spannableConsentLongPolicyMessage.setSpan(LinkClickSpan(policyUrl, this), spannableConsent.length + 1, spannableConsentLongPolicyMessage.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableConsentLongPolicyMessage.setSpan(ForegroundColorSpan(ColorUtils.getThemeColor(getActivity())),
                        spannableConsent.length + 1, spannableConsentLongPolicyMessage.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                } else {
                    spannableConsentLongPolicyMessage = spannableConsent
                }
                var positiveButtonText = LiveChatUtil.getChatConsentPositiveButtonContent()
                var negativeButtonText = LiveChatUtil.getChatConsentNegativeButttonContent()
                // Empty or missing button labels fall back to the default accept and decline
                // strings.
                if (positiveButtonText.isNullOrEmpty()) positiveButtonText = getActivity()?.getString(StringRes.consentAccept)
                if (negativeButtonText.isNullOrEmpty()) negativeButtonText = getActivity()?.getString(StringRes.consentDecline)
                AlertDialogHelper.showDialog(
                    context,
                    getString(StringRes.consentTitle),
                    spannableConsentLongPolicyMessage,
                    positiveButtonText,
                    { dialoque, which ->
                        onSendConfirmed(this@ChatFragment, newMessage, it, currentChat, isOnline, dialoque, which)
                    },
                    negativeButtonText = negativeButtonText,
                    negativeButtonListener = { dialoque, which ->
                        onStartChatConfirmed(this@ChatFragment, question, dialoque, which)
                    },
                    negativeButtonColor = ColorUtils.getAttributeColor(context, AttrResources.consentNegativeButtonColor),
                    cancelListener = { dialoque ->
                        onQuestionDialogShown(this@ChatFragment, question, dialoque)
                    }
                )
            } else {
                // Without a consent prompt, the message is added right away, before the queue
                // layout is updated.
                chatViewModel.addMessageBlocking(newMessage.element)
                updateQueueLayout()
                currentChat?.let { selectedChat ->
                    val waitingTime = LiveChatUtil.getChatWaitingTime()
                    // Sent immediately when the department is online or no waiting time is
                    // configured (zero or less). Otherwise the lookup runs in lifecycleScope and
                    // is cancelled when the fragment's lifecycle ends.
                    if (isOnline || waitingTime <= 0L) {
                        sendMessageWithConsent(selectedChat, newMessage.element, false)
                    } else {
                        lifecycleScope.launch {
                            fetchVisitorNameFromOuter(this@ChatFragment, selectedChat.chid)
                        }
                    }
                }
            }
        }
    }

    /**
     * For form messages, the checks run in order: the visitor's own message, then campaign input,
     * then the department field, then the card placeholder.
     */
    fun updateHint(salesIQMessage: Message?) {
        chatViewHolder.inputField?.let {
            it.hint =
                if (salesIQMessage?.meta?.isFormMessage != true) {
                    getString(StringRes.messageHint)
                } else {
                    if (salesIQMessage.getSender() == LiveChatUtil.getAnnonID()) {
                        getString(StringRes.formVisitorHint)
                    } else if (salesIQMessage.meta?.inputCard?.type == Message.g_2.Campaign) {
                        getString(StringRes.campaignHint)
                    } else if (salesIQMessage.meta?.fieldName == "department") {
                        getString(StringRes.chooseDepartment)
                    } else {
                        // The placeholder is used only when it is non-empty. Otherwise the default
                        // message hint is shown.
                        salesIQMessage.meta?.inputCard?.placeholder?.takeIf { StringUtils.isNotNullOrEmpty(it) } ?:
                        getString(StringRes.messageHint)
                    }
                }
        }
    }
}
