package app.chat.ui

import actions.ConversationActionHandler
import adapters.MessageSpans
import adapters.MessageTextBinder
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.color.ColorUtils
import app.color.DepartmentHelper
import app.preferences.AnalyticsTracker
import app.preferences2.AnalyticsHelper
import app.resources2.R
import base.BaseChatFragment
import channels.ChatContextProvider
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.utils.LiveChatUtil
import dialogs.AlertDialogHelper
import errors.ErrorCode
import forms.FormUtils
import keys.AnalyticsKey
import kotlinx.coroutines.launch
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import livechat.ui.view.StringUtils
import permissions.PermissionType
import results.OperationResult
import results.ResourceError
import storage.AppStyle
import storage.ChatClock
import usecases.SyncMessagesTranscriptUseCase
import viewholders.AttachmentViewHolder
import viewholders.ChatViewHolder
import viewholders.HeaderViewHolder
import viewholders.InputViewHolder

class ChatFragment : BaseChatFragment(),
    View.OnClickListener,
    TextWatcher,
    CardActionListener, ChatActionListener,
    View.OnTouchListener, CardResultListener,
    ChatStateListener, ChatScrollListener {
    var conversationId: String? = null
    var selectedMessage: Message? = null
    var isStarted = false
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var adapter: MessageTextBinder? = null
    var chat: SalesIQChat? = null
    var handler: Handler? = null
    var delayHandler: Handler? = null
    var inputViewHolder: InputViewHolder? = null
    var headerViewHolder: HeaderViewHolder? = null
    var footerViewHolder: AttachmentViewHolder? = null
    var lastVisiblePosition = 0
    var visibleItemCount = 0
    var dialogView: View? = null
    var updateHandler: UpdateHandler? = null
    var lastText: String = ""
    val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    val chatViewModel2: Lazy<ChatViewModel>

    companion object

    class MessageScrollData(val message: Message, val position: Int)

    // Keeps the most recent scroll positions, dropping the oldest once maxSize is reached.
    class MessageScrollHistory {
        val scrollDataList: MutableList<MessageScrollData> by lazy { ArrayList<MessageScrollData>() }

        val maxSize: Int
            get() = 3

        /**
         * Order is oldest first, so removeAt(0) drops the oldest entry.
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

        /**
         * Returns the most recently pushed entry, or null when empty.
         */
        fun pop(): MessageScrollData? {
            if (scrollDataList.isNotEmpty()) {
                return scrollDataList.removeAt(scrollDataList.size - 1)
            }
            return null
        }
    }

    /**
     * Every message posted here triggers refreshMessages, whatever its what or payload.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    override fun onOptionSelected(
        suggestionsLayout: View,
        message: String,
        msgType: Message.g_2?,
        repliedMsgID: String?,
        repliedMsgText: String?,
    ): Boolean {
        val repliedMessage =
            if (msgType == null && repliedMsgID == null && repliedMsgText == null) null else Message.RespondedMessage(
                msgType,
                repliedMsgID,
                repliedMsgText,
            )
        if (chat === null) return false
        chatViewHolder.getMessageEditText()?.let {
            LiveChatUtil.hideKeyboard(chatViewHolder.getMessageEditText())
        }
        // Status 2 is the only path that returns true. Statuses other than 2, 5 and 6 return false
        // without sending.
        if (chat?.status == 2) {
            sendTextMessage(message, repliedMessage)
            return true
        }
        if (chat?.status != 6 && chat?.status != 5) {
            return false
        }
        dialogView = suggestionsLayout
        // With chat forms disabled, the question is sent at once without consent, yet false is
        // still returned.
        if (!FormUtils.isEnabled(PermissionType.Chat)) {
            if (repliedMessage !== null) {
                sendNewQuestion(message, repliedMessage)
            } else {
                sendQuestion(message)
            }
            return false
        }
        if (LiveChatUtil.requireChatGDPRConsent()) {
            var consentMessage: CharSequence = SpannableString(getString(R.string.chat_gdpr_consent))
            val linkTitle = getString(R.string.livechat_show_consent_link)
            val link = LiveChatUtil.getChatConsentPolicyUrl()
            if (!TextUtils.isEmpty(link)) {
                // The link text starts at consentMessage.length + 1 to skip the joining space. For
                // a 40-character consent text, the link covers index 41 to the end, so only
                // linkTitle is clickable.
                val linkedMessage = SpannableString("$consentMessage $linkTitle")
                linkedMessage.setSpan(
                    ThemedLinkSpan(link, this),
                    consentMessage.length + 1,
                    linkedMessage.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // The colour span covers the same range as the link, but with INCLUSIVE_EXCLUSIVE
                // flags.
                linkedMessage.setSpan(
                    ForegroundColorSpan(
                        ColorUtils.getAccentColor(
                            activity,
                        ),
                    ),
                    consentMessage.length + 1,
                    linkedMessage.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                consentMessage = linkedMessage
            }
            // Sending is left to the agree callback through onRetryConfirmed. Disagree has no
            // listener, so declining sends nothing.
            AlertDialogHelper.showDialog(
                context,
                getString(R.string.livechat_cancel), consentMessage,
                getString(R.string.livechat_agree),
                { dialog, which -> onRetryConfirmed(repliedMessage, message, dialog, which) },
                null,
                getString(R.string.livechat_disagree),
                null,
                ColorUtils.getThemeColor(context, R.attr.dialog_positive_button_color),
            )
        } else {
            if (repliedMessage !== null) {
                sendNewQuestion(message, repliedMessage)
            } else {
                sendQuestion(message)
            }
            updateQueueLayout()
        }
        return false
    }

    fun ensureGdprConsent(
        chat: SalesIQChat?,
        chatConsentConfig: Int,
    ) {
        // A missing key counts as false.
        val gdprConsentRequired = AppStyle.getPreferences()?.getBoolean("chat_gdpr_consent", false)
        // The dialog shows only when config is 1 and the stored flag reads false. Missing
        // preferences give null, which fails the == false check and reloads the chat without
        // asking.
        if (chatConsentConfig == 1 && gdprConsentRequired == false) {
            var message: CharSequence = SpannableString(getString(R.string.chat_gdpr_consent))
            val linkTitle = getString(R.string.livechat_show_consent_link)
            val link = LiveChatUtil.getChatConsentPolicyUrl()
            if (!TextUtils.isEmpty(link)) {
                val linkedMessage = SpannableString("$message $linkTitle")
                linkedMessage.setSpan(
                    PlainLinkSpan(link),
                    message.length + 1,
                    linkedMessage.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                linkedMessage.setSpan(
                    ForegroundColorSpan(
                        ColorUtils.getAccentColor(
                            activity,
                        ),
                    ),
                    message.length + 1,
                    linkedMessage.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                message = linkedMessage
            }
            AlertDialogHelper.showDialog(
                context,
                getString(R.string.livechat_cancel), message,
                getString(R.string.livechat_agree),
                { dialog, which -> onChatCloseConfirmed(chat, dialog, which) },
                null,
                getString(R.string.livechat_disagree),
                { dialog, which -> onEndChatConfirmed(chat, dialog, which) },
                ColorUtils.getThemeColor(context, R.attr.dialog_positive_button_color),
            )
        } else {
            reloadChat(chat)
        }
    }

    fun sendFormMessage(isAfterQuestion: Boolean) {
        chatViewHolder.getMessageEditText().setText("")
        val conversationForm = getChatViewModel().getCurrentFormMessage()
        // The same time value fills all three time arguments of Message.b below.
        val time = ChatClock.getCurrentTime() + 1
        val meta = context?.let {
            conversationForm?.meta?.let { meta ->
                Form.Message.Companion.a(
                    meta,
                    it,
                    chat?.convID,
                )
            }
        }?.copy(isSkeleton = true)
        // chat!! throws if no chat is set when a form message is sent.
        val sequence = Message.b(
            chat!!.convID,
            chat?.visitorid,
            chat!!.chid,
            Message.g_2.Text,
            Message.f_2.Sent,
            time,
            "",
            conversationForm?.text,
            time,
            time,
            null, null,
            meta,
            conversationForm?.stringResourceId,
        )
        // isAfterQuestion selects the trigger variant of the form-completeness check.
        val isConversationFormReceived = if (isAfterQuestion) {
            getChatViewModel().isAllFormMessagesReceivedForTrigger(chat?.deptid)
        } else {
            getChatViewModel().isAllFormMessagesReceived(chat?.deptid)
        }
        if (isConversationFormReceived) {
            // The skeleton form message is passed only when a current form message exists.
            onChatSelected(chat, if (conversationForm != null) sequence else null, conversationForm != null)
        } else {
            if (conversationForm != null) {
                // The form context is marked started unless the chat already has status 7.
                if (chat == null || chat?.status != 7) {
                    LiveChatUtil.setFormContextStarted()
                }
                chat?.let {
                    getChatViewModel().addFormMessageAsync(
                        it,
                        conversationForm,
                        findLastVisiblePosition() == 0,
                    ) {
                        getChatViewModel().loadDraftIntoConversationAsync()
                        // region Analytics right after action
                        val analyticsPropertyKey = AnalyticsKey.OngoingConversationContextRequestedMessages
                        // The as? cast yields null if the stored set is not a HashSet. In that
                        // case a fresh set replaces the stored values.
                        var currentList = AnalyticsHelper.getStringSet(analyticsPropertyKey, null) as? HashSet<String?>
                        if (currentList == null) {
                            currentList = HashSet()
                        }
                        // This adds null when the form has no input card type.
                        currentList.add(
                            conversationForm.meta?.inputCard?.type?.let {
                                Form.Message.Meta.InputCard.a_2.Companion.a(
                                    it,
                                )
                            },
                        )
                        AnalyticsTracker.getFlowWithDefaults(AnalyticsHelper.setStringSet(analyticsPropertyKey, currentList))
                        // endregion
                    }
                }
            } else {
                LiveChatUtil.setFormContextStarted()
                chat?.let {
                    getChatViewModel().addInlineFormMessageAsync(it)
                }
            }
            val channel = ChatContextProvider.getChannel()
            // A null channel also counts as non-Conversation, so the acknowledgement is sent with
            // a NonConversationForm error.
            if (channel?.formType != Form.Type.Conversation) {
                lifecycleScope.launch {
                    getAcknowledgementKey()?.let {
                        ConversationActionHandler.acknowledge(it, OperationResult.from(ResourceError.NonConversationForm))
                    }
                }
            }
        }
        // The flag is removed on every path, whether or not all form messages were received.
        arguments?.remove("is_from_start_chat")
    }

    /**
     * Hint, length filter and input type are set from selectedMessage before the selection
     * callback runs.
     */
    fun refreshForm(sourceTriggered: Boolean) {
        updateHint(selectedMessage)
        applyInputLengthFilter(selectedMessage)
        updateInputType(selectedMessage)
        onMessageSelectionChanged(sourceTriggered, selectedMessage)
    }

    override fun onLoadMore(message: Message) {
        // When chat is null, both checks read null and fail, so chat!! below is reached only with
        // a chat present.
        if (StringUtils.isNotNull(chat?.visitorid) || chat?.status == 7) {
            getChatViewModel().syncMessagesTranscript(
                chat?.convID,
                chat?.visitorid,
                chat!!.chid,
                chat?.rchatid,
                message.serverTime,
                null,
                null,
                chat != null && chat?.status == 7,
                false,
                SyncMessagesTranscriptUseCase.Type.LoadMore,
            )
        }
    }

    fun sendQuestion(
        text: String?,
        source: Int? = null,
    ) {
        // While a chat form context is open, a new question only brings up the discard dialog.
        if (LiveChatUtil.isFormContextStarted() && FormUtils.isEnabled(PermissionType.Chat)) {
            showDiscardDialog()
            return
        }
        val ts = ChatClock.getCurrentTime()
        // A null or empty question marks a proactive invite. The typed text then becomes the
        // question, and its time is saved as a string.
        val isNWProactiveInvite = chat?.question.isNullOrEmpty()
        if (isNWProactiveInvite) {
            AppStyle.getPreferences()?.edit()?.apply {
                putString("proactive_question_time", ts.toString())
                apply()
            }
            chat?.question = text
        }

        val message = MessageSpans.createMessage(
            chat, text, ts, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), "",
            if (isNWProactiveInvite) Message.g_2.Question else Message.g_2.Text, Message.f_2.Sent, source,
        )

        if (FormUtils.isEnabled(PermissionType.Chat) &&
            !getChatViewModel().isAllFormMessagesReceived(chat?.deptid)
        ) {
            val proActiveCheckInfo = FormUtils.isProActiveChatAllowed(
                chat?.convID ?: conversationId, chat?.deptid,
                StringUtils.orFalse(chat?.isTriggeredChat),
            )
            chat?.draft = ""
            // Status is 1 when the proactive chat is allowed, otherwise 7. It is synced before
            // either branch runs.
            chat?.status = if (proActiveCheckInfo) 1 else 7
            a_2.syncConversation(chat)
            if (proActiveCheckInfo) {
                chatViewHolder.getMessageEditText().setText("")
                if (message != null) {
                    getChatViewModel().addMessageBlocking(message)
                }
                // The first department is always taken. An empty list throws here.
                val department = DepartmentHelper.getDepartments(false, null, chat?.convID)[0]
                chat?.deptid = department.id
                chat?.departmentName = department.name
                // The chat is synced a second time so the new department id and name are stored.
                a_2.syncConversation(chat)
                sendProactiveQuestion(chat)
                return
            } else {
                // Once the proactive form context has started, typed text is validated instead of
                // sent. The field is cleared only when validation succeeds.
                if (LiveChatUtil.isProActiveFormContextStarted() && StringUtils.isNotNull(text)) {
                    validateInput(text, true) { success ->
                        if (success) chatViewHolder.getMessageEditText().setText("")
                    }
                    return
                }

                chatViewHolder.getMessageEditText().setText("")
                val proActiveMessage = message?.copy(status = Message.f_2.Sent)
                LiveChatUtil.setProActiveFormContextStarted()
                if (isNWProactiveInvite) {
                    val channel = ChatContextProvider.getChannel()
                    // For Conversation-type forms, the pre-chat form is sent in place of adding
                    // the message locally.
                    if (channel?.formType == Form.Type.Conversation) {
                        sendPreChatForm(proActiveMessage)
                        return
                    }
                }
                if (proActiveMessage != null) {
                    getChatViewModel().addMessageBlocking(proActiveMessage)
                }
                sendFormMessage(false)
                return
            }
        } else {
            // Without a pending form, the message is added at status 1 and consent is checked
            // before the chat reloads.
            chatViewHolder.getMessageEditText().setText("")
            chat?.draft = ""
            chat?.status = 1

            if (message != null) {
                getChatViewModel().addMessageBlocking(message)
            }
            ensureGdprConsent(chat, LiveChatUtil.getChatConsentConfig())
        }
    }

    override fun onQuestionClicked(
        chatId: String,
        message: String,
        questionId: String,
    ) {
        submitVisitorRequest(message, questionId)
    }

    fun handleConversationError(
        chatId: String?,
        errorCode: Int,
    ) {
        // Only errors for the current chat are handled. The local conversation is deleted only for
        // INVALID_CONVERSATION_ID, but the error is shown for any code.
        if (StringUtils.isNotNull(chat) && chat?.chid == chatId) {
            if (errorCode == ErrorCode.INVALID_CONVERSATION_ID.code) {
                a_2.deleteConversation(
                    ZohoLiveChat.getApplicationManager()?.getApplicationContext()?.contentResolver,
                    LiveChatUtil.getString(chat?.visitorid),
                    chatId,
                    true,
                    false,
                )
            }
            activity?.runOnUiThread { showInvalidConversationError(errorCode) }
        }
    }
}
