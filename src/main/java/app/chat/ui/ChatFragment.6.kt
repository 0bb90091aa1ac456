package app.chat.ui

import adapters.MessageTextBinder
import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationSyncProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.ui.view.StringUtils
import config.ModuleConfig
import connection.ConnectionAwaiter
import core.AppStyle
import core.ConnectionManager
import helpers.ConversationHelper
import app.color.DepartmentHelper
import helpers.ThemeUtil
import holders.AttachmentViewHolder
import holders.ChatViewHolder
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.CardActionListener
import listeners.ChatActionListener
import listeners.ChatEventListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import app.manager.ApplicationManager
import modules.ModuleType
import app.resources2.StringRes
import socket.SocketState
import state.ChatFlags
import tasks.EndChatTask
import tasks.LeaveWaitingChatTask
import ya.Z_2

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher,
    CardActionListener, ChatActionListener, View.OnTouchListener, ChatStateListener,
    ChatScrollListener, ChatEventListener {

    companion object {
    }

    lateinit var chatViewHolder: ChatViewHolder

    var adapter: MessageTextBinder? = null

    var chat: SalesIQChat? = null

    var isFirstLoad: Boolean = false

    var loadingMore: Boolean = false


    var formPending: Boolean = false

    var attachmentPending: Boolean = false

    var isEditing: Boolean = false


    var draftText: String? = null


    var handler: Handler? = null

    var uiHandler: Handler? = null

    var messageHandler: TimerHandler? = null


    var layoutManager: LinearLayoutManager? = null



    var actionBar: i.a_2? = null

    fun handleLeaveConfirm(dialog: DialogInterface, which: Int) {
        if (AppStyle.isNetworkAvailable()) {
            if (StringUtils.isValid(chat)) {
                // The active chat is reset only when ChatFlags.isActive is set, before the leave
                // or end task starts.
                if (ChatFlags.isActive) {
                    ApplicationManager.resetActiveChat()
                }
                // Status 2 leaves the waiting chat by visitor id; any other status ends the chat.
                if (chat?.status == 2) {
                    LeaveWaitingChatTask().execute(chat?.visitorid)
                } else {
                    EndChatTask(chat?.visitorid, false).start()
                }
            }
            activity?.invalidateOptionsMenu()
            dialog.dismiss()
        } else {
            Toast.makeText(
                ApplicationManager.getAppContext(),
                StringRes.noNetworkMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    class MessageScrollData(val message: Message, val position: Int)

    class ScrollHistory {
        private val history: MutableList<MessageScrollData> by lazy { mutableListOf() }
        val maxSize: Int = 3

        fun push(messageScrollData: MessageScrollData) {
            // Holds at most maxSize (3) entries: pushing a fourth drops the oldest, so after
            // pushing A, B, C, D the history is B, C, D.
            if (messages.size >= maxSize) {
                messages.removeAt(0)
            }
            messages.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            // Returns the most recently pushed entry, or null when the history is empty.
            return if (messages.isNotEmpty()) messages.removeAt(messages.size - 1) else null
        }

        fun clear3() {
            messages.clear()
        }

        val messages: MutableList<MessageScrollData>
            get() = history

    }

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            onMainThreadMessage()
        }

    }

    var lastVisiblePosition: Int = 0


    fun onRecyclerLayout() {
        LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
        // Unread messages take priority over scrolling to the bottom; either way the first load is
        // marked done.
        if (getUnreadCount() != 0) {
            scrollToUnreadMessage()
        } else {
            scrollToBottom()
        }
        isFirstLoad = true
    }

    fun isLoadingMore(): Boolean {
        return loadingMore
    }

    fun setPendingScroll2(scrollToBottomPending: Boolean) {
        isEditing = scrollToBottomPending
    }

    fun onFormResult(result: f.a_2) {
        if (result.d() == Activity.RESULT_OK) {
            // Only an OK result starts the upload, and it runs on the Z_2.b() context.
            lifecycleScope.launch(Z_2.b()) {
                AttachmentUploadTask(result, this@ChatFragment)
            }
        }
    }

    fun getSlideAnimation(): Animation {
        return buildSlideAnimation()
    }

    fun setScrolledToBottom2(scrolledToBottom: Boolean) {
        isFirstLoad = scrolledToBottom
    }

    fun getBottomBias(): Float {
        val holder = chatViewHolder
        return (holder.getContentView().layoutParams as ConstraintLayout.LayoutParams).W
    }

    lateinit var footerViewHolder: AttachmentViewHolder

    var lastTypingTime: Long = 0

    suspend fun resumeChatLoad() {
        // All three handlers are recreated on every call.
        uiHandler = DraftSaveHandler()
        messageHandler = TimerHandler()
        handler = MainThreadHandler()

        val vh = chatViewHolder
        // The shadow is hidden only in the DARK theme, and only when a header view exists.
        vh.getHeaderView()?.let { _ ->
            if (ThemeUtil.getThemeName(vh.getContainerView().context)
                    .equals("DARK", ignoreCase = true)
            ) {
                vh.getShadowView().visibility = View.GONE
            } else {
                vh.getShadowView().visibility = View.VISIBLE
            }
        }

        if (StringUtils.isValid(chat)) {
            if (chat?.status == 1 || chat?.status == 5 || chat?.status == 6) {
                if (StringUtils.isValid(chat) && chat?.visitorid == null) {
                    val messages = getChatViewModel().messagesStateFlow.value
                    val isDraftHasFormMessage =
                        messages?.firstOrNull()?.meta?.isFormMessage == true
                    // A draft whose first message is a form message is loaded into the
                    // conversation.
                    if (isDraftHasFormMessage) {
                        getChatViewModel().loadDraftIntoConversationAsync()
                    }
                }

                val question = getChatViewModel().getQuestion(chat!!.chid)
                // Only a chat without a visitor id, with a valid question that has not failed,
                // resends its stored question.
                if (chat?.visitorid == null && StringUtils.isValid(question) && question!!.status != Message.Status.Failure) {
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val department: Channel.Department? =
                            DepartmentHelper.getDepartment(chat?.deptid)
                        // With an offline department and a positive waiting time, the waiting
                        // timer starts and nothing is sent now.
                        if (department?.isOnline == false && (LiveChatUtil.getChatWaitingTime() > 0L)) {
                            startWaitingTimer(
                                chat!!.chid
                            )
                        } else if (StringUtils.isValid(chat?.chid) &&
                            !"temp_chid".equals(chat?.chid, ignoreCase = true) &&
                            chat?.isTriggeredChat == false
                        ) {
                            // A fresh chat is initiated only when chid differs from convID, no
                            // connection is pending and no sync is running; otherwise the stored
                            // question is sent on the existing conversation.
                            if (chat?.chid != chat?.convID && ConnectionManager.getPendingConnection() == null &&
                                !ConversationHelper.isSyncInProgress()
                            ) {
                                initiateChat(
                                    chat
                                )
                            } else {
                                sendQuestion(
                                    chat,
                                    question,
                                    false
                                )
                            }
                        } else if ("temp_chid".equals(chat?.chid, ignoreCase = true) || chat?.isTriggeredChat == true) {
                            // A temp_chid or triggered chat is synced before its question is sent,
                            // and only when it has a department id.
                            if (StringUtils.isValid(chat?.deptid)) {
                                ConversationSyncProvider.syncConversation(chat)
                                sendQuestion(chat, question, false)
                            }
                        }
                    }
                } else if (arguments?.getString("question") == null) {
                    if (chat != null && chat!!.visitorid == null) {
                        loadQuestion()
                    }
                } else if (SocketState.isConnected() || ConnectionAwaiter.awaitConnection()) {
                    if (chat?.chid != null) {
                        val message = buildMessage(
                            chat,
                            requireArguments().getString("question"),
                            messageType = Message.Type.Question
                        )
                        sendQuestion(chat, message, true)
                    }
                } else {
                    showConnectionError()
                }
            } else {
                val arguments = arguments

                // Status 7 joins the proactive chat only when the caller passed
                // join_proactive_chat as true.
                if (chat?.status == 7 && arguments != null && arguments.getBoolean(
                        "join_proactive_chat", false
                    )
                ) {
                    joinProactiveChat(chat, LiveChatUtil.getChatConsentConfig())
                } else if (chat?.status == 2) {
                    // The socket connection is started if needed, but the join call needs both
                    // chid and a valid visitor id.
                    if (SocketState.isConnected().not()) {
                        ConnectionManager.connect()
                    }
                    if (chat?.chid != null && StringUtils.isValid(chat?.visitorid)) {
                        getChatViewModel().join(
                            chat?.chid!!,
                            chat?.visitorid!!
                        )
                    }
                } else if (chat?.status == 4) {
                    chat?.chid?.let { getChatViewModel().deleteFeedbackCardsIfExpired(it) }
                }
            }

            // Reopens a closed chat when the caller asked for it
            if ((chat?.status == 4 || chat?.status == 3) &&
                arguments?.getBoolean("should_reopen_chat", false) == true
            ) {
                getChatViewModel().setChatOpeningApiInProgress(true)
                loadQuestion()
                // Attender details are blanked before reopening.
                chat?.setAttenderName("")
                chat?.setAttenderEmail("")
                chat?.setAttenderid("")
                chat?.setAttenderImgkey("")
                val reopenQuestion = buildMessage(
                    chat,
                    arguments?.getString("question"),
                    ConnectionManager.getServerTime(),
                    Message.Type.ReopenQuestion
                )
                // The reopening state is shown only when the question built from the arguments has
                // content.
                if (reopenQuestion?.content != null) {
                    showReopeningState()
                }
                if (SocketState.isConnected() || ConnectionAwaiter.awaitConnection()) {
                    if (reopenQuestion?.content != null) {
                        // The sync finishes before the reopen question is added, so the message
                        // lands in the synced conversation.
                        withContext(Z_2.b()) {
                            ConversationSyncProvider.syncConversation(chat)
                        }
                        getChatViewModel().addMessageAsync(
                            reopenQuestion,
                            getUnreadCount() == 0
                        ) { scrollToBottom() }
                    }
                } else {
                    // The opening flag set above is cleared here, so it does not stay set after a
                    // connection failure.
                    getChatViewModel().setChatOpeningApiInProgress(false)
                    showConnectionError()
                }
            }
        } else {
            vh.getStatusView().visibility = View.GONE
            val question = loadQuestion()
            prepareInput()
            // With no valid chat, a chat starts only when both the loaded question and the
            // question argument are valid.
            if (StringUtils.isValid(question) &&
                StringUtils.isValid(arguments?.getString("question", null))
            ) {
                if (SocketState.isConnected() || ConnectionAwaiter.awaitConnection()) {
                    if (LiveChatUtil.requireChatGDPRConsent()) {
                        showGdprConsentDialog(
                            question
                        ) { dialog, which -> onConsentResult(question, dialog, which) }
                    } else {
                        // When the Chat module is enabled and not all form messages for the
                        // department have arrived, the form flow starts instead of a plain chat.
                        if (ModuleConfig.isModuleEnabled(ModuleType.Chat)) {
                            if (getChatViewModel().isAllFormMessagesReceived(
                                    chat?.deptid
                                ).not()
                            ) {
                                startFormChat(question)
                            } else {
                                startChat(
                                    question
                                )
                            }
                        } else {
                            startChat(
                                question
                            )
                        }
                    }
                } else {
                    showConnectionError()
                }
            }
        }
        if (StringUtils.isValid(chat)) {
            LiveChatUtil.setCurrentChatPKID(chat?.pkid)
            LiveChatUtil.setCurrentChatID(chat?.chid)
        } else {
            // Without a valid chat, "temp_chid" is recorded as the current chat id, the same value
            // the branches above check for.
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
    }

}
