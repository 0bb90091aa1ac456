package app.chat.ui

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.adapter.MessageTextBinder
import app.chat.base.BaseChatFragment
import app.chat.data.ChatRepository
import app.chat.flow.ChatFlowController
import app.chat.holder.ChatViewHolder
import app.chat.holder.ReplyViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.chat.listeners.FormActionListener
import app.chat.listeners.MessageSelectionListener
import app.chat.trigger.TriggerActionType
import app.chat.waiting.WaitingChatStore
import app.color.AudioPlayerUtil
import app.color.ChatSpanStyle
import app.color.ColorUtils
import app.resources2.AttrResources
import app.resources2.DrawableResources
import app.resources2.LayoutResources
import app.resources2.StringRes
import app.style.AppStyle
import app.toolbar.ActionBarController
import chat.errors.ChatError
import chat.errors.TriggerNotAvailable
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import livechat.ui.view.StringUtils
import scopes.AppScopes

class ChatFragment : BaseChatFragment(),
    View.OnClickListener,
    TextWatcher,
    MessageSelectionListener,
    CardActionListener,
    View.OnTouchListener,
    FormActionListener,
    ChatStateListener,
    ChatScrollListener {

    companion object {
        /**
         * Shared by every instance and overwritten on each onCreateView with the "unreadCount"
         * argument, which defaults to 0.
         */
        var staticRequestCode:Int? = null
    }

    class MessageScrollData(
        val message: Message,
        val position: Int
    )

    /**
     * A bounded stack of recent scroll positions that keeps at most maxSize entries, with the
     * newest last.
     */
    class ScrollHistory {
        val history by lazy { mutableListOf<MessageScrollData>() }

        fun push(messageScrollData: MessageScrollData) {
            // When full, the oldest entry is dropped first. With [a, b, c], push(d) leaves [b, c,
            // d].
            if (history.size >= maxSize)
                history.removeAt(0)
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            // Returns and removes the newest entry, or null when empty instead of throwing.
            return history.takeIf { it.isNotEmpty() }?.removeAt(history.size - 1)
        }

        fun clear() {
            history.clear()
        }

        /**
         * This is read only when push runs, after construction, so declaring it after the lazy
         * list is harmless.
         */
        val maxSize = 3
    }


    private var retryCount = 0
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MessageTextBinder? = null
    private var attachmentUri: Uri? = null

    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private var layoutListenerAttached = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var replyViewHolder: ReplyViewHolder? = null


    private var chatId: String? = null
    private var departmentId: String?= null
    private var departmentName: String? = null;

    private var conversationId:String? = null

    private var coroutineJob: Job? = null
    private var chat: SalesIQChat? = null
    private var actionBar: ActionBarController?=null;
    private var appBar: androidx.appcompat.app.a_2? = null

    private lateinit var chatReceiver: BroadcastReceiver

    private var uiHandler: Handler? = null
    private var handler: Handler? = null

    private var loadingOlderMessages = false


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first so repeated calls don't stack duplicate items.
        menu.clear()
        try {
            val typeface = AppStyle.getTypeface()
            val typeFaceSpanStyle = ChatSpanStyle(typeface)
            // End chat is considered only when the chat has a visitor id and its status is none of
            // 7, 6, 4 or 3.
            if (ChatRepository.canShowEndChatOption() && chat != null && chat!!.status != 7 && chat!!.status != 6 && chat!!.status != 4 && chat!!.status != 3 && chat!!.visitorid != null) {
                // Checks are tried in order: queued chats use the queue setting, then bot chats
                // use the bot setting. Status 1 is always allowed, and anything else follows the
                // operator setting.
                val showEndChat: Boolean = if (chat!!.canShowQueue()) ChatRepository.canEndChatInQueue() else if (chat!!.isBotAttender) ChatRepository.canEndBotChat() else if (chat!!.status == 1) true else ChatRepository.canEndOperatorChat()
                if (showEndChat) {
                    val endChatString = SpannableString(context?.getString(StringRes.endChat))
                    endChatString.setSpan(typeFaceSpanStyle, 0, endChatString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Item ids tell the options apart: 2 is end chat, 1 is the transcript and 3 is
                    // call.
                    menu.add(0,2,0, endChatString)
                }
            } else if(StringUtils.isNotNull(chat)){
                // Ended chats (status 4 or 3) offer the email transcript instead
                if(chat != null && (chat!!.status == 4 || chat!!.status == 3) && !TextUtils.isEmpty(chat!!.visitorid) && LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()) {
                    val sendTranscriptString = SpannableString(context?.getString(StringRes.sendTranscript))
                    sendTranscriptString.setSpan(typeFaceSpanStyle, 0, sendTranscriptString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    menu.add(0, 1, 0, sendTranscriptString)
                }
            }
            if (ChatFlowController.isCallFeatureAvailable() && ChatRepository.canShowCallOption()) {
                if (chat != null && chat!!.isCallEnabledForAttender && !chat!!.isBotAttender) {
                    // The call item appears only for status 2, and only for a non-bot attender
                    // with calling enabled.
                    if (chat!!.status == 2) {
                        val callString = SpannableString(getString(StringRes.call))
                        callString.setSpan(typeFaceSpanStyle, 0, callString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        var menuItem = menu.add(0, 3, 1, callString)
                        // Alpha and enabled state both come from canRecordVoice(), so the icon is
                        // dimmed to 38 exactly when the item is disabled.
                        val levelOnlineColor = livechat.ui.view.ColorUtils.getColorWithAlpha(
                            requireContext(),
                            AttrResources.menuIconColor,
                            if (canRecordVoice()) 100f else 38f
                        )
                        val callDrawable = livechat.ui.view.ColorUtils.getTintedDrawable(
                            requireContext(),
                            DrawableResources.callIcon,
                            levelOnlineColor
                        )
                        menuItem.icon = callDrawable
                        menuItem.isEnabled = canRecordVoice()
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    }
                }
            }
            if (StringUtils.isNotNull(context)) {
                 actionBar?.setBackgroundDrawable(ColorDrawable(ColorUtils.getAttributeColor(context, AttrResources.actionBarBackground)));
            }
            updateStatusMessage()

        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }



    /**
     * Bound to the main looper, so refreshMessages() runs on the UI thread whichever thread posts
     * the message.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The ViewModel is scoped to the activity, so it is shared with other fragments there and
        // outlives recreation of this fragment.
        chatViewModel = ViewModelProvider(requireActivity()).get(ChatViewModel::class.java)
        if (activity != null) {
            // chatReceiver is lateinit, so it must be assigned before this point or Kotlin throws
            // UninitializedPropertyAccessException. It is unregistered in onDestroyView, so
            // registration follows the view's lifecycle.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(chatReceiver, IntentFilter("receivelivechat"))
        }

        val view = inflater.inflate(LayoutResources.chatFragment, container, false);

        chatViewHolder = ChatViewHolder(view)
        chatViewHolder.messageInput()?.onFocusChangeListener = View.OnFocusChangeListener{ v, hasFocus ->
                onInputFocusChanged(this, v, hasFocus)
        }
        chatViewHolder.messageInput()?.setOnClickListener {v -> onInputClicked(this, v)}
        if( arguments != null){
            chatId = arguments!!.getString("chid",null)
            // convID takes precedence, and acknowledgement_key is the fallback conversation id.
            if(arguments!!.getString("convID",null) != null){
                conversationId = arguments!!.getString("convID",null)
            }else {
                conversationId = arguments!!.getString("acknowledgement_key",null)
            }
            departmentId = arguments!!.getString("department_id", null)
            departmentName = arguments!!.getString("department_name", null);
            staticRequestCode =  arguments!!.getInt("unreadCount", 0);

            if(StringUtils.isNotNullOrEmpty(conversationId)) {
                val isTriggered = arguments!!.getBoolean("is_triggered_chat")
                if (isTriggered) {
                    val cidOrTempChat = if (conversationId != null) conversationId else "trigger_temp_chid"
                    // When no chat id was passed, the conversation id stands in for it.
                    chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId ?: cidOrTempChat)
                }
                val shouldInitiateTriggerApi = arguments!!.getBoolean("initiate_trigger_api", false)

                if (shouldInitiateTriggerApi) {
                    lifecycleScope.launch {
                        val actionName = arguments?.getString("custom_action_name", null)

                        // A missing action type defaults to "clicked", and a value
                        // TriggerActionType.from() maps to null falls back to Clicked.
                        val triggerResponseResult = chatViewModel.initiateTriggerApi(
                            TriggerActionType.from(
                                arguments?.getString(
                                    "action_type",
                                    "clicked"
                                ) ?: "clicked"
                            )
                                ?: TriggerActionType.Clicked,
                            conversationId!!,
                            arguments?.getString("bot_id", null),
                            LiveChatUtil.getLanguage(),
                            actionName,
                            arguments?.getBoolean("has_custom_chat_id") == true,
                            arguments?.getBoolean("should_use_trigger_cache") == true,
                            arguments?.getBoolean("ignore_delay") == true,
                            StringUtils.isTrue(arguments?.getBoolean("is_widget_interaction", false))
                        )
                        if (triggerResponseResult.d()) {
                            arguments?.remove("is_from_start_chat")
                        }
                        triggerResponseResult.run {
                            if (!d()) {
                                val origin = ChatError.Origin.Trigger
                                val chatError = c()?.let {
                                    ChatError.from(
                                        it,
                                        origin
                                    )
                                } ?: ChatError.Unknown
                                val result = c() as SalesIQResult.Error
                                val waitingChatDetails: WaitingChatDetails? =
                                    WaitingChatStore.getWaitingChatDetails(conversationId)
                                // Only tell the visitor when an attender was already waiting on this chat
                                if (waitingChatDetails?.attenderId != null && chatError != TriggerNotAvailable) {
                                    if (StringUtils.isNotNullOrEmpty(result.c())) {
                                        MobilistenUtil.z(result.c()!!)
                                    } else {
                                        MobilistenUtil.y(StringRes.genericError)
                                    }
                                }
                                arguments?.remove("is_from_start_chat")
                                // On this path the screen falls back to the temporary chat id with
                                // no conversation. The input is re-enabled at full opacity so the
                                // visitor can still type, and the pending job is cancelled.
                                chatId = "temp_chid"
                                conversationId = null
                                chatViewHolder.messageInput()?.isEnabled =
                                        true
                                chatViewHolder.inputContainer().alpha = 1.0f
                                coroutineJob?.cancel()
                                sendFilesFromList(listOf())
                            }
                        }
                        // The custom action is sent only when this flag is set and the action name
                        // is non-empty.
                        if (arguments?.getBoolean("should_update_to_vts_socket") == true) {
                            if (StringUtils.isNotNullOrEmpty(actionName)) {
                                UTSUtil.performCustomAction(actionName!!)
                            }
                        }
                    }
                }
            }
            // This runs whenever arguments exist, whether or not a trigger call was started above.
            // The three steps run in order within one coroutine on the fragment's lifecycle, not
            // the view's.
            lifecycleScope.launch {
                handleWaitingChat()
                loadFormData(conversationId, chatId)
                resetStateFromOuter()
            }
        }

        return view;
    }


    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed only if it was attached, and the flag is reset so a second call
        // does nothing.
        if (layoutListenerAttached) {
            chatViewHolder.rootLayout().viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            layoutListenerAttached = false
        }
        AppStyle.setChatWindowActive(false, "temp_chid")
        // This runs on the app-wide IO scope, not lifecycleScope, so the cleanup is not cancelled
        // when the fragment's lifecycle scope is cancelled during destruction.
        AppScopes.getIoScope().launch {
            if(!LiveChatUtil.isConversationAllowedFromSalesIQ()){
                val chat = LiveChatUtil.getChat(chatId)
                if (chat != null && chat.status == 4 || chat?.status == 3){
                    val context = MobilistenInitProvider.e()
                    a_2.deleteConversation(
                        context?.contentResolver,
                        chat?.visitorid,
                        chat?.chid,
                        true,
                        false
                    )
                }
            }
        }
        AudioPlayerUtil.release()


    }



    override fun onDestroyView() {
        super.onDestroyView();
        // Work tied to the view stops when the view goes, even though the fragment itself may live
        // on.
        if (coroutineJob != null) coroutineJob!!.cancel()
        if(activity != null)LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(chatReceiver)
    }

    override fun onFinish() {
        chatViewHolder.footerView().visibility = View.GONE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The keyboard is shown on entry, and the window resizes so the input stays visible above
        // it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    }


}
