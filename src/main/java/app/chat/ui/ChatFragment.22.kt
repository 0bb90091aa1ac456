package app.chat.ui

import Y.M_2
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.a_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseChatFragment
import app.chat.actions.MessageAction
import app.chat.context.ChatContextProvider
import app.chat.holders.ChatViewHolder
import app.chat.holders.EditViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.chat.messages.MessageSpans
import app.chat.messages.MessageTextBinder
import app.chat.transcript.ChatRequest
import app.chat.transcript.ExportListener
import app.color.ColorUtils
import app.color.DepartmentHelper
import app.data.ChatRepository
import app.dialogs.AlertDialogHelper
import app.forms.FormFragment
import app.permission.PermissionUtil
import app.permission.type.PermissionType
import app.resources2.AttrResources
import app.resources2.StringRes
import app.resources2.ViewResourceIds
import app.time.ChatClock
import livechat.ui.view.StringUtils
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.RespondedMessage
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.UUID
import kotlinx.coroutines.launch

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener,
    View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {
    private var chatId: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var conversationId: String? = null
    private var dialog: a_2? = null
    private var layoutListenerAttached: Boolean = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MessageTextBinder? = null
    private var chat: SalesIQChat? = null
    private var uiHandler: Handler? = null
    private var delayHandler: Handler? = null
    private var editViewHolder: EditViewHolder? = null
    private var retryCount: Int = 0
    private var lastVisiblePosition: Int = 0
    private var lastTypingTime: Long = 0L
    private var messageCount: Int = 0
    private var messageHandler: TimerHandler? = null
    private var inputText: String = ""
    private var formPending: Boolean = false

    private fun sendNewQuestion(message: String, agent: RespondedMessage?) {
        // A started form context takes priority and only shows the discard dialog. Without chat
        // permission the question is kept through sendDraftOrNothing after status 5 is synced.
        if (PermissionUtil.isPermitted(PermissionType.Chat) && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showDiscardDialog()
        } else if (!PermissionUtil.isPermitted(PermissionType.Chat)) {
            chat?.setStatus(5)
            com.zoho.livechat.android.provider.a_2.syncConversation(chat)
            sendDraftOrNothing(chat, message, agent)
        } else {

            if (chat != null) {
                // Falls back to the fragment's own conversationId when the chat has none.
                val convId = chat?.getConvID() ?: conversationId

                if (PermissionUtil.isChatAllowed(convId, chat?.getDeptid(), StringUtils.orFalse(chat?.isTriggeredChat()))) {
                    run {
                        if (chat?.getDeptid() == null || chat?.getDepartmentName() == null) {
                            // The department is filled in only when id or name is missing, from
                            // the first entry returned. The entry is cast to Channel.Department.
                            val dept = (DepartmentHelper.getDepartments(
                                true,
                                chat?.getDeptid(), chat?.getConvID()
                            )[0]) as Channel.Department
                            chat?.setDeptid(dept.id)
                            chat?.setDepartmentName(dept.name)
                        }
                    }

                    chat?.setQuestion(message)
                    chat?.setStatus(5)
                    com.zoho.livechat.android.provider.a_2.syncConversation(chat)

                    val time = ChatClock.currentTime()
                    val msg = Message.e(
                        chat!!.getConvID(), chat?.getVisitorid(), chat!!.getChid(),
                        Message.g_2.Question, Message.f_2.Sending, time, "",
                        message, time, time,
                        LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName()
                    ).copy(respondedMessage = agent)
                    chatViewModel.addMessageAsync(msg, findLastVisiblePosition() == 0)

                    sendMessageWithConsent(chat, msg, false)
                } else {
                    chat?.setDraft("")
                    chat?.setStatus(5)
                    chat?.setQuestion(message)
                    com.zoho.livechat.android.provider.a_2.syncConversation(chat)

                    var preChatMsg: Message? = MessageSpans.createMessage(
                        chat,
                        message,
                        ChatClock.currentTime(),
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(),
                        null,
                        Message.g_2.Question,
                        Message.f_2.Sent
                    )
                    if (preChatMsg != null) {
                        preChatMsg = preChatMsg.copy(respondedMessage = agent)
                    }

                    // Conversation-type forms take over the pre-chat message. It is not added to
                    // the list here and sendFormMessage is skipped.
                    val channel = ChatContextProvider.getChannel()
                    if (channel?.formType == Form.Type.Conversation) {
                        sendPreChatForm(preChatMsg)
                        return
                    }
                    if (preChatMsg != null) {
                        chatViewModel.addMessageBlocking(preChatMsg)
                    }
                    sendFormMessage(true)
                }
            }
        }
    }

    fun showCountDialog(count: Int, listener: DialogInterface.OnClickListener) {
        dialog = AlertDialogHelper.showDialog(
            context = getContext(),
            message = String.format(getString(StringRes.count_dialog_message), count),
            positiveButtonText = getString(StringRes.count_dialog_positive),
            positiveClickListener = listener,
            negativeButtonText = getString(StringRes.count_dialog_negative)
        )
    }

    override fun onInputAction(message: String, repliedMessageType: Message.g_2?, repliedMessageContent: Any?, repliedMessageId: String?)
    {
        // A reply reference is built only when at least one reply field is non-null.
        val agent: RespondedMessage? =
            if (repliedMessageType == null && repliedMessageContent == null && repliedMessageId == null) {
                null
            } else {
                RespondedMessage(repliedMessageType, repliedMessageContent, repliedMessageId)
            }

        if (chat != null) {
            if (chatViewHolder.getMessageInput() != null) {
                LiveChatUtil.hideKeyboard(chatViewHolder.getMessageInput())
            }

            // Only status 2 and status 6 act on input. Any other status just hides the keyboard.
            if (chat?.getStatus() == 2) {
                sendTextMessage(message, agent)
                return
            }
            if (chat?.getStatus() == 6) {
                if (LiveChatUtil.requireChatGDPRConsent()) {
                    val gdprMessage = SpannableString(getString(StringRes.chat_consent_message))
                    val cookieLink = getString(StringRes.chat_consent_policy_link)
                    var fullMessage = gdprMessage
                    val cookieURL = LiveChatUtil.getChatConsentPolicyUrl()
                    // With an empty or null policy URL the dialog shows the bare consent text with
                    // no link or colour span.
                    if (!TextUtils.isEmpty(cookieURL)) {
                        // The link and colour spans start at gdprMessage.length + 1 so they skip
                        // the joining space and cover only cookieLink. Example: a 40-char message
                        // plus a 6-char link gives a 47-char string, and the spans cover 41 to 47.
                        fullMessage = SpannableString(gdprMessage.toString() + " " + cookieLink)
                        fullMessage.setSpan(
                            LinkSpan(
                                cookieURL ?: "", this
                            ),
                            gdprMessage.length + 1,
                            fullMessage.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        fullMessage.setSpan(
                            ForegroundColorSpan(
                                ColorUtils.getAccentColor(
                                    activity
                                )
                            ),
                            gdprMessage.length + 1,
                            fullMessage.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }

                    AlertDialogHelper.showDialog(
                        context = getContext(),
                        title = getString(StringRes.chat_consent_title),
                        message = fullMessage,
                        positiveButtonText = getString(StringRes.chat_consent_accept),
                        positiveClickListener = { dialogInterface, which ->
                            onConsentPositive(this, agent, message, dialogInterface, which)
                        },
                        negativeButtonText = getString(StringRes.chat_consent_decline),
                        buttonColor = ColorUtils.getAttrColor(getContext(), AttrResources.dialog_positive_button_color),
                        cancelListener = { dialogInterface -> onConsentCancel(this, message, dialogInterface) }
                    )
                    return
                }
                // Replies go through sendNewQuestion so the reply reference is kept. Plain text
                // starts the chat directly.
                if (agent != null) sendNewQuestion(message, agent)
                else startChatWithQuestion(message)
                updateQueueLayout()
            }
        }
    }

    override fun onMessageLongPress(message: Message)
    {
        showMessageActions(message)
    }

    private fun sendQuestion(message: String): Unit
    {
        if(!formPending) formPending = true
        inputText = ""

        val iChat = chat
        // When chat is null create a new local chat model
        if (iChat == null) {
            // A missing conversationId is generated once and stored on the fragment, so later
            // calls reuse it. A missing chatId becomes the "temp_chid" placeholder that the status
            // 1/5 branch checks for.
            val conversationId = this.conversationId?:UUID.randomUUID().toString()
            val chatId = chatId?: "temp_chid"
            this.conversationId = conversationId
            chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId)
            // this.conversationId was assigned just above, so this key always equals
            // conversationId.
            val visitorKey = this.conversationId ?: conversationId
            val visitorId = ChatRepository.getConversationExtras(visitorKey)
            val newChat = SalesIQChat(conversationId,
                chatId,
                null,
                ChatClock.currentTime(),
                1,
                SalesIQChat.c_2.Chat
            )
            newChat.setDeptid(departmentId)
            newChat.setDepartmentName(departmentName)
            newChat.setTopSyncCompleted(true)
            newChat.setExtras(
                visitorId?.let { v ->
                    SalesIQChat.Extras(SalesIQChat.Extras.a_2(v.getTitle(), v.getId(), v.getType(), v.getData()))
                }
            )
            newChat.setQuestion(message)
            newChat.setLastmsgtime(ChatClock.currentTime())
            // When consent is required the new chat is only kept in memory as this.chat, not
            // synced. Without consent it is synced, but this.chat is not set here.
            if (!LiveChatUtil.requireChatGDPRConsent()) com.zoho.livechat.android.provider.a_2.syncConversation(newChat)
            else this.chat = newChat

            sendDraftOrNothing(newChat, message, null)
            updateQueueLayout()
            refreshMessages()
            return
        }

        // Each status has its own path and returns: 2 sends now, 7 continues, 6 starts, 3 and 4
        // reopen, and 1 and 5 send as pending. Any other status does nothing.
        if (iChat.getStatus() == 2) {
            // A message that looks like a card number is held until the user picks an option in
            // the warning dialog. The dialog handlers decide whether it is sent.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(message)) {
                dialog = AlertDialogHelper.showDialog(
                    context = getContext(),
                    message = getString(StringRes.credit_card_warning_message),
                    positiveButtonText = getString(StringRes.credit_card_warning_positive),
                    positiveClickListener = { dialogInterface, which ->
                        onCardNumberWarningPositive(this, message, dialogInterface, which)
                    },
                    negativeButtonText = getString(StringRes.credit_card_warning_negative),
                    negativeClickListener = { dialogInterface, which ->
                        onCardNumberWarningNegative(this, message, dialogInterface, which)
                    }
                )
                return
            }
            sendChatMessage(message)
            return
        }
        if (iChat.getStatus() == 7) {
            chatViewHolder.getMessageInput().setText("")
            continueChatWithQuestion(message)
            updateQueueLayout()
            refreshMessages()
            return
        }
        if (iChat.getStatus() == 6) {
            chatViewHolder.getMessageInput().setText("")
            startChatWithQuestion(message)
            updateQueueLayout()
            refreshMessages()
            return
        }
        if (iChat.getStatus() == 4 || iChat.getStatus() == 3) {
            // With reopen disabled the message is dropped, and the input text is left as it was.
            if (!LiveChatUtil.isReopenEnabled()) {
                return
            }
            // Attender fields are cleared, the reopen question is sent, and its time and status 1
            // are set on the chat before the sync. That way the stored record has the reopened
            // state.
            updateToolbarTitle()
            val currentChat = chat
            if (currentChat != null) {
                currentChat.setDraft("")
                currentChat.setAttenderName("")
                currentChat.setAttenderEmail("")
                currentChat.setAttenderid("")
                currentChat.setAttenderImgkey("")
            }
            chatViewHolder.getMessageInput().setText("")
            LiveChatUtil.hideKeyboard(chatViewHolder.getMessageInput())
            val currentTime: Long = sendReopenQuestion(message)
            val activeChat = chat
            if (activeChat != null) {
                activeChat.setLastmsgtime(currentTime)
            }
            val activeChat2 = chat
            if (activeChat2 != null) {
                activeChat2.setStatus(1)
            }
            com.zoho.livechat.android.provider.a_2.syncConversation(chat)
            val refreshIntent = Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                putExtra("chid", chat?.getChid())
            }
            val appManager = ZohoLiveChat.getApplicationManager()
            val appContext = appManager?.getApplication()
            if (appContext != null) {
                // The refresh broadcast goes out only when the application instance is available.
                C0.a_2.b(appContext)
                    .d(refreshIntent)
            }
            val refreshedChat = chat
            if (refreshedChat != null) {
                // Old Feedback messages are removed and the visitor request is submitted only when
                // a chid exists. The send time is passed as a string.
                refreshedChat.getChid()?.let { chatId ->
                    chatViewModel.deleteMessage(chatId, Message.g_2.Feedback)
                    submitVisitorRequest(chatId, message,  currentTime.toString())
                }
            }
            return
        }

        if (iChat.getStatus() == 1 || iChat.getStatus() == 5) {
            chat?.setDraft("")
            if (!LiveChatUtil.requireChatGDPRConsent()) com.zoho.livechat.android.provider.a_2.syncConversation(chat)
            val time = ChatClock.currentTime()
            // msg stays null when the chat has no chid, so the question saved below is null too.
            var msg: Message? = null
            val cid = chat?.getChid()
            if (cid != null) {
                msg = Message.e(
                    chat!!.getConvID(), chat?.getVisitorid(), cid,
                    Message.g_2.Question, Message.f_2.Sending, time, "",
                    message, time, time, LiveChatUtil.getAnnonID(),
                    LiveChatUtil.getVisitorName()
                )
            }
            chat?.setQuestion(msg?.content)
            // chat?.getChid() may be null, and a null id counts as "not temp_chid" here. A direct
            // send happens only for a real chid on a chat whose isTriggeredChat() is false.
            // Temp-id, triggered or null chats fall through to sendMessageWithConsent with true.
            if (
                !chat?.getChid().equals("temp_chid", ignoreCase = true)
                && chat?.isTriggeredChat() == false
            ) {
                chatViewHolder.getMessageInput().setText("")

                if (msg != null) sendMessageToChat(chat!!, msg)
                return
            }
            sendMessageWithConsent(chat, msg, true)
        }
    }

    private fun sendChatRequest(messageId: String, message: String) {
        ChatRequest(
            messageId, chat?.getVisitorid(),
            message, chat?.getChid(),
            object : ExportListener {
                override fun onError(messageId: String, code: Int, error: String) {
                    updateMessageStatus(messageId, code)
                }

                override fun onComplete() {}
                override fun onSuccess() {}
            }).send()
    }

    private fun scheduleScrollToBottom() {
        // Posted to the input's queue so the scroll runs on a later UI-thread pass, not inline.
        chatViewHolder.getMessageInput().post {
            onScrollToBottomPosted(this)
        }
    }


    companion object
    {
        private const val FORM_REQUEST_KEY = "chat_fragment_result_listener"
    }

    private fun setupWindowInsets() {
        // The insets listener is attached only when a root view exists and the keyboard is hidden.
        if (getRootView() != null && !isKeyboardVisible()) {
            val rootView = getRootView()!!
            M_2.A0(rootView) { view, insets ->
                onRootWindowInsets(this, view, insets)
            }
        }
    }


    private class MessageScrollData(
        val message: Message,
        val position: Int
    )

    /**
     * Holds at most MAX_HISTORY_SIZE entries and drops the oldest when full. pop returns the
     * newest entry, or null when empty. Example: after pushing A, B, C, D it holds B, C, D, and
     * pop gives D.
     */
    private class ScrollHistory {
        private val scrollDataList by lazy { ArrayList<MessageScrollData>() }
        private val MAX_HISTORY_SIZE = 3

        fun push(scrollData: MessageScrollData) {
            if (scrollDataList.size >= MAX_HISTORY_SIZE) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(scrollData)
        }

        fun pop(): MessageScrollData? {
            return if (scrollDataList.isNotEmpty()) {
                scrollDataList.removeAt(scrollDataList.size - 1)
            } else null
        }

        fun clear() {
            scrollDataList.clear()
        }

    }


    /**
     * Bound to the main looper, so refreshMessages runs on the UI thread whichever thread posts.
     * Every message triggers a refresh, whatever its content.
     */
    private inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    override fun openInlineForm() {
        val fragment: Fragment = FormFragment()

        // The result listener is registered before the form is added, so a result is not missed.
        // Tied to this fragment's lifecycle, it is delivered only while the fragment is started
        // and is dropped on destroy.
        parentFragmentManager.setFragmentResultListener(FORM_REQUEST_KEY, this) { requestKey, result: Bundle ->
            onInlineFormResult(this, requestKey, result)
        }
        val bundle = Bundle()
        bundle.putString("chid", chat?.getChid())
        bundle.putString("acknowledgement_key", chat?.getConvID())
        bundle.putBoolean("is_inline_form", true)
        fragment.arguments = bundle

        // The form is added only while attached to an activity. The result listener stays
        // registered either way.
        if(this.activity != null) {
            parentFragmentManager.beginTransaction()
                .add(
                    ViewResourceIds.fragment_container,
                    fragment,
                    FormFragment::class.java.name
                )
                .addToBackStack(FormFragment::class.java.name)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .i()
        }
    }

    private fun scrollRecyclerView(
        recyclerView: RecyclerView,
        position: Int,
        scrollType: Int? = null,
        shouldEagerlyLoad: Boolean = false,
        postExecuteAction: (() -> Unit)? = null
    ) {
        // Runs in lifecycleScope, so it is cancelled once the view's owner is destroyed.
        // postExecuteAction runs right after the scroll starts, not after a smooth scroll
        // finishes.
        lifecycleScope.launch {
            if (shouldEagerlyLoad) {
                recyclerView.scrollToPosition(position)
            } else {
                recyclerView.smoothScrollToPosition(position)
            }
            postExecuteAction?.invoke()
        }
    }

    /**
     * Time, count and the counter label are reset together so they stay consistent.
     */
    private fun resetMessageCounter() {
        lastTypingTime = 0L
        messageCount = 0
        chatViewHolder.getCounterText().setText("")
    }

    private fun showMessageActions(message: Message) {
        // Focus is cleared and the view model gets the chat and message before the sheet is shown.
        // The edit, delete and reply flags are read at show time.
        chatViewHolder.getMessageInput().clearFocus()
        getVoiceViewModel().setChat(chat)
        getVoiceViewModel().setMessage(message)
        val messageActions = getVoiceViewModel()
        val fragmentManager = parentFragmentManager
        val editEnabled = chatViewModel.isActionEnabled(MessageAction.Edit)
        val deleteEnabled = chatViewModel.isActionEnabled(MessageAction.Delete)
        val replyEnabled = chatViewModel.isActionEnabled(MessageAction.Reply)
        messageActions.show(
            fragmentManager,
            "message_actions",
            editEnabled,
            deleteEnabled,
            replyEnabled,
            chatViewHolder.getMessageInput()
        )
    }
}
