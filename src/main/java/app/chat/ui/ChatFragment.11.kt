package app.chat.ui

import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.network.ChatConnectivity
import app.core.AppStyle
import app.core.ChatClock
import app.result.OperationResult
import app.chat.adapter.MessageTextBinder
import app.chat.transcript.ProactiveQuestionTask
import app.color.CallState
import app.color.ColorUtils
import app.color.DepartmentHelper
import app.resources2.AttrResources
import app.resources2.StringRes
import app.resources2.ViewUtils
import app.status.AppStatus
import app.dialog.AlertDialogHelper
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import androidx.appcompat.app.ActionBar
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.conversation.ConversationStatusHelper
import livechat.ui.view.StringUtils
import livechat.ui.view.animateVisibility
import livechat.ui.view.expand
import livechat.ui.view.makeVisible
import app.chat.data.ChatRepository
import app.chat.holder.AttachmentViewHolder
import app.chat.holder.ChatViewHolder
import ya.Z_2
import ya.withContext

class ChatFragment(override val layoutResId: Int = 0) :
    BaseChatFragment(), View.OnClickListener, TextWatcher,
    CardActionListener, ChatActionListener, View.OnTouchListener,
    CardResultListener, ChatStateListener, ChatScrollListener {

    private lateinit var chatViewHolder: ChatViewHolder
    private lateinit var footerViewHolder: AttachmentViewHolder

    private var chat: SalesIQChat? = null

    lateinit var chatViewModel: ChatViewModel
    private val chatViewModel2: Lazy<ChatViewModel> = viewModels()

    private var chatId: String? = null
    private var conversationId: String? = null
    private var departmentId: String? = null

    private var lastVisiblePosition = 0

    private var adapter: MessageTextBinder? = null
    private var actionBar: ActionBar? = null

    private var retryCount = 0
    private var messageHandler: TimerHandler? = null
    private val uiHandler: Handler = MainThreadHandler()
    var handler: Handler? = null
    private var sendIconState: Boolean? = false
    private var startIconState: Boolean? = false
    private var layoutListenerAttached = false

    private var isKeyboardVisible = false
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private var formPending = false
    private var attachmentPending = false

    private var layoutManager: LinearLayoutManager? = null

    companion object

    private fun showChatConsentDialog(chatId: String, listener: DialogInterface.OnClickListener) {
        val message = getString(StringRes.chatConsentMessage)
        val consentPolicyMessage = SpannableString(message)
        val policyText = getString(StringRes.chatConsentPolicyLink)

        val chatConsentPolicyURL = LiveChatUtil.getChatConsentPolicyUrl()
        // When no policy URL is set, the plain message is shown with no link and no colour.
        val finalConsentMessage: SpannableString = if (!TextUtils.isEmpty(chatConsentPolicyURL)) {
            val finalMessage = "$consentPolicyMessage $policyText"
            val spannableString = SpannableString(finalMessage)

            // The link starts one character after the original message, which skips the joining
            // space, so only the policy text is linked. For example, a 40-character message gives
            // a span from 41 to the end.
            spannableString.setSpan(
                ConsentLinkSpan(chatConsentPolicyURL),
                consentPolicyMessage.length + 1,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // This colours the same range as the link. With SPAN_EXCLUSIVE_INCLUSIVE, text
            // inserted at the end of the span also takes the colour.
            spannableString.setSpan(
                ForegroundColorSpan(ColorUtils.getThemeColor(activity)),
                consentPolicyMessage.length + 1,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableString
        } else {
            consentPolicyMessage
        }

        val title = getString(StringRes.chatConsentTitle)

        val positiveButton = getString(StringRes.chatConsentPositive)

        val negativeButton = getString(StringRes.chatConsentNegative)
        val buttonTextColor = ColorUtils.getAttrColor(context, AttrResources.dialogButtonTextColor)

        val positiveButtonListener = DialogInterface.OnClickListener { dialog, which ->
            onDialogConfirmClick(chatId, dialog, which)
        }

        val cancelListener = DialogInterface.OnCancelListener { dialog ->
            onDialogCancel(chatId, dialog)
        }

        AlertDialogHelper.showAlertDialog(
            context = context,
            title = title,
            message = finalConsentMessage,
            positiveButton = positiveButton,
            itemClickListener = listener,
            negativeButton = negativeButton,
            positiveButtonClickListener = positiveButtonListener,
            buttonTextColor = buttonTextColor,
            onCancel = cancelListener
        )
    }

    private suspend fun fetchChatTitle(chatId: String?) {
        // The flag is removed before the lookup, so it is consumed even when no chat is found.
        arguments?.remove("is_from_start_chat")

        withContext(Z_2.b()) {
            // The lookup tries the conversation ID first, then the chat ID. When chatId is null,
            // "trigger_temp_chid" is used instead.
            val chat: SalesIQChat? = (LiveChatUtil.getChatFromConvID(chatId)
                ?: LiveChatUtil.getChat(
                    chatId
                        ?: "trigger_temp_chid"))
            this@ChatFragment.chat = chat
        }

        // When no chat is found, the adapter, IDs and repository are left unchanged.
        chat?.let { chat ->
            adapter?.setChat(chat)
            conversationId = this@ChatFragment.chat?.convID
            this@ChatFragment.chatId = this@ChatFragment.chat?.chid

            // Both arguments come from the parameter rather than the field set above. Only the
            // second one substitutes the fallback ID.
            chatViewModel.setAndRefreshCurrentConversationData(
                chatId,
                chatId ?: "trigger_temp_chid",
            )

            clearPendingInput()

            // This is keyed by the parameter and skipped when it is null. The result is applied
            // before the entry is evicted.
            if (chatId != null) {
                ChatRepository.applyChatResult(chatId, OperationResult.fromChat(this@ChatFragment.chat!!))
                ChatRepository.evictChat(chatId)
            }
        }
    }


    private fun saveGdprConsent() {
        // If preferences are unavailable, the consent flag is not stored, but the chat is still
        // synced.
        val editor = AppStyle.getPreferences()?.edit()
        editor?.putBoolean("chat_gdpr_consent", true)
        editor?.apply()
        this@ChatFragment.chat?.let {
            ConversationProvider.syncConversation(it)
        }
    }


    private fun sendProactiveQuestion(it: SalesIQChat?) {
        // Chats without a department ID get no proactive question.
        if (it != null && it.deptid != null) {
            val proactiveQuestionTimeString =
                AppStyle.getPreferences()?.getString("proactive_question_time", "")
            val task = ProactiveQuestionTask(
                it.question,
                proactiveQuestionTimeString,
                it.chid,
                it.convID
            )
            if (ChatConnectivity.isConnected()) {
                task.start()
            } else {
                // When offline, the task is handed to ChatClock after a reset instead of starting
                // now.
                ChatClock.reset()
                ChatClock.schedule(task)
            }
        }
    }

    private fun updateOfflineMessageVisibility() {

        // First check all conditions
        val shouldShowOffline = when {
            !LiveChatUtil.isChatEnabled() -> false
            chat?.status == 2 -> false
            chat?.status == 7 -> false
            // The offline message can only show while a call is active and the waiting time is not
            // -1.
            !(CallState.isCallActive() && LiveChatUtil.getChatWaitingTime() != -1L) -> false
            ConversationStatusHelper.getAppStatus(chat?.convID ?: conversationId, chat?.deptid ?: departmentId, chat?.isTriggeredChat == true) == AppStatus.Offline -> true
            DepartmentHelper.getDepartment(chat?.deptid)?.isOnline == false -> true
            else -> false
        }

        // A visible queue layout always hides the offline message, even when it would otherwise
        // show.
        val shouldHide = !shouldShowOffline ||
                chat?.canShowQueueLayout() == true
        if (!shouldHide) {
            // This flag is set for the 300 ms expand and cleared in its callback, so calls made
            // during the animation don't start another one.
            if (!isKeyboardVisible) {
                isKeyboardVisible = true
                updateBottomFlag()
                chatViewHolder.offlineMessageView.makeVisible()
                chatViewHolder.offlineMessageView.expand(300){
                    isKeyboardVisible = false
                }
            }
        }else {
            chatViewHolder.offlineMessageView.animateVisibility(false)
        }
    }

    private suspend fun fetchVisitorName(chatId: String) {
        val currentChat = withContext(Z_2.b()) { LiveChatUtil.getChat(chatId) }

        // Chats with status 7 or no department skip the missed-conversation path. A missing
        // question is sent as an empty string.
        if (StringUtils.isNotNull(currentChat) && StringUtils.isNotNull(currentChat.deptid) && currentChat.status != 7) {
            chatViewHolder.inputField.setText("")
            chatViewModel.leaveAsMissedConversation(
                currentChat.chid,
                currentChat.convID,
                currentChat.deptid!!,
                currentChat.question ?: "",
                AppStyle.getVisitorId()
            )
        } else {
            updateQueueLayout()
            CallState.reset()
        }
    }

    private fun updateToolbarTitle() {

        // This local copy keeps both reads below on the same chat.
        val chat = chat

        val appStatus = ConversationStatusHelper.getAppStatus(
            chat?.convID ?: conversationId,
            chat?.deptid ?: departmentId,
            StringUtils.orFalse(chat?.isTriggeredChat)
        )

        // Chat status 2 uses the online title even when the app status is not Online. Repository
        // titles win unless they are null or empty.
        if (appStatus == AppStatus.Online || chat?.status == 2) {
            if (!ChatRepository.onlineTitle().isNullOrEmpty()) {
                actionBar?.title = ChatRepository.onlineTitle()
            } else {
                actionBar?.setTitle(StringRes.onlineChatTitle)
            }
        } else {
            if (!ChatRepository.offlineTitle().isNullOrEmpty()) {
                actionBar?.title = ChatRepository.offlineTitle()
            } else {
                actionBar?.setTitle(StringRes.offlineChatTitle)
            }
        }
    }

    private fun setEditTextAndSelectEnd(editText: EditText, text: String) {
        editText.setText(text)
        editText.setSelection(editText.length())
        refreshInputBar(false)
    }

    private fun refreshInputBar(isEtClick: Boolean) {
        // While a start-chat request is open, there is a chat, and there are no messages yet, the
        // input bar is left untouched. A null in-progress flag counts as still in progress.
        if (isStartChatRequested() && chatViewModel.isChatOpeningApiInProgress != false && chat != null) {
            if (chatViewModel.messagesStateFlow.value.isNullOrEmpty() && (chatViewModel.messagesStateFlow.value?.firstOrNull()?.meta?.isFormMessage != true)) {
                return
            }
        }

        // This is read before sendIconState is overwritten below. When the state is null, the
        // listener and background block reruns even if the listeners already match.
        val def = sendIconState == null

        val sendButtonEnabled = this@ChatFragment.isSendEnabled()

        val canType = this@ChatFragment.isInputAllowed()

        val startEnabled = this@ChatFragment.canStartConversation()
        if (startEnabled) {
            // The icon flags record which drawable is showing, so the image is only swapped when
            // it changes. The start and send states never hold true at the same time.
            sendIconState = false
            if (startIconState != true) {
                chatViewHolder.sendButton.setImageResource(ViewUtils.startChatIcon)
                startIconState = true
            }
            if (StringUtils.isNotNull(context)) {
                val colorAttr = if (canType) AttrResources.startButtonActiveColor else AttrResources.startButtonInactiveColor
                // The filter is reapplied on every call because its colour depends on canType.
                chatViewHolder.sendButton.drawable.colorFilter =
                    PorterDuffColorFilter(
                        ColorUtils.getAttrColor(context, colorAttr),
                        PorterDuff.Mode.SRC_ATOP
                    )
            }
        } else {
            startIconState = false
            if (sendIconState != true && context != null) {
                chatViewHolder.sendButton.setImageDrawable(
                    LiveChatUtil.changeDrawableColor(
                        context,
                        ViewUtils.sendIcon,
                        ColorUtils.getAttrColor(context, AttrResources.sendButtonColor),
                    )
                )
            }
            sendIconState = true
        }

        // A click from the edit text always leaves the container non-clickable, even when sending
        // or starting is allowed.
        val shouldBeClickable = (startEnabled && canType || sendButtonEnabled) && !isEtClick

        if (shouldBeClickable) {
            if (!chatViewHolder.inputContainer.hasOnClickListeners() || def) {
                chatViewHolder.inputContainer.setOnClickListener(this)
                chatViewHolder.inputContainer.setOnTouchListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.inputContainer)
                chatViewHolder.sendButton.alpha = 1f
            }
        } else {

            if (chatViewHolder.inputContainer.hasOnClickListeners() || def) {
                // A pending attachment is sent before the container loses its listeners.
                if (attachmentPending) {
                    sendAudioFile()
                }
                chatViewHolder.inputContainer.setOnClickListener(null)
                chatViewHolder.inputContainer.setOnTouchListener(null)
                // Resource 0 removes the selectable background applied above.
                chatViewHolder.inputContainer.setBackgroundResource(0)
                chatViewHolder.sendButton.alpha = 0.52f
            }
        }
    }

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message posted to this handler refreshes the list, whatever its content.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    class MessageScrollData(
        val message: Message,
        val position: Int
    )

    /**
     * This is a stack of at most three entries. Pushing A, B, C, D leaves B, C, D, and pop then
     * returns D. Pop returns null when the stack is empty.
     */
    class ScrollHistory {
        private val scrollDataList by lazy {
            mutableListOf<MessageScrollData>()
        }

        fun getHistory(): MutableList<MessageScrollData> = scrollDataList
        fun getMaxSize(): Int = 3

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
    }
}
