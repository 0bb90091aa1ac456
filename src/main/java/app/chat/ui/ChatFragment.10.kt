package app.chat.ui

import base.BaseChatFragment
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import common.AppStyle
import common.ChatClock
import messages.MessageTextBinder
import android.Manifest
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import utils.ColorUtils
import utils.PermissionUtil
import app.resources2.AttrResources
import app.resources2.StringRes
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.formatTime
import extensions.hasText
import extensions.hasValue
import extensions.hide
import extensions.initials
import store.WaitingChatStore
import holder.ChatViewHolder
import java.io.FileInputStream
import java.io.InputStream

// This excerpt holds part of the chat screen fragment. It covers the chat and
// message state, rendering of the message list, the pre-chat form, the advertise
// badge and the input layout. The members below are declared in other parts of
// the class and are used here:
//   fun setFormVisibility(visible: Boolean)
//   fun onDialogDismissed(dialog: DialogInterface)
//   fun onBadgeLinkClick(view: View)
//   fun onPoweredByClick(view: View)
//   fun EditText.setEditTextAndSelectEnd(text: String)
//   fun restoreDraft(editText: EditText, draft: String?)
//   fun refreshMessages()
//   fun canShowChatInput(): Boolean
//   fun findLastVisiblePosition(): Int
//   fun scrollToBottom()
//   fun isStartChatRequested(): Boolean
//   fun hasMessages(): Boolean
//   fun isWaitingForAgent(): Boolean
//   fun updateHandOffState(messages: List<Message>)
//   fun getChatViewModel(): ChatViewModel
//   inner class TimerHandler
class ChatFragment : BaseChatFragment(), View.OnClickListener,
    TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener,
    CardResultListener, ChatStateListener, ChatScrollListener {

    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var adapter: MessageTextBinder? = null
    var attachmentPending = false
    var retryCount = 0
    var imageViewerLaunched = false
    var formPending: Boolean = false
    lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    val attachmentHelper: String by lazy { "" }
    var chatId: String? = null
    var conversationId: String? = null
    var handler = Handler()
    var messageHandler: TimerHandler? = null
    /**
     * This is a Lazy, so the ScrollHistory is created on the first .value access.
     */
    val scrollHistory = lazy {
        ScrollHistory()
    }
    var chat: SalesIQChat? = null
    /**
     * While waiting for an agent, a 50dp attachment slot is shown. It is enabled only when
     * canShowChatInput() is true. Otherwise its width drops to 0dp and it takes no clicks.
     */
    fun updateInputLayout() {
        when {
            isWaitingForAgent() -> {
                chatViewHolder.msgEditText.setPadding(
                    AppStyle.dpToPx(12f),
                    chatViewHolder.msgEditText.paddingTop,
                    chatViewHolder.msgEditText.paddingEnd,
                    chatViewHolder.msgEditText.paddingBottom
                )
                chatViewHolder.attachmentContainer.layoutParams.width = AppStyle.dpToPx(50f)
                val canAttachFile = canShowChatInput()
                if (canAttachFile) {
                    chatViewHolder.attachmentContainer.setOnClickListener(this)
                    LiveChatUtil.applySelectableItemBackground(chatViewHolder.attachmentContainer)
                    chatViewHolder.attachmentIcon.alpha = 1.0f
                } else {
                    chatViewHolder.attachmentContainer.setOnClickListener(null)
                    chatViewHolder.attachmentContainer.isClickable = false
                    chatViewHolder.attachmentContainer.setBackgroundResource(0)
                    chatViewHolder.attachmentIcon.alpha = 0.38f
                }
                // Without a context the tint is skipped, but the alpha above is still applied.
                if (context.hasValue()) {
                    val tintColorAttr = if (canAttachFile) {
                        AttrResources.ATTACH_ICON_ENABLED
                    } else {
                        AttrResources.ATTACH_ICON_DISABLED
                    }
                    chatViewHolder.attachmentIcon.drawable.setColorFilter(
                        ColorUtils.getColor(
                            context,
                            tintColorAttr
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }

            else -> {
                chatViewHolder.msgEditText.setPadding(
                    AppStyle.dpToPx(16f),
                    chatViewHolder.msgEditText.paddingTop,
                    chatViewHolder.msgEditText.paddingEnd,
                    chatViewHolder.msgEditText.paddingBottom
                )
                chatViewHolder.attachmentContainer.layoutParams.width = AppStyle.dpToPx(0f)
                chatViewHolder.attachmentContainer.requestLayout()
                chatViewHolder.attachmentContainer.setOnClickListener(null)
                chatViewHolder.attachmentContainer.isClickable = false
                chatViewHolder.attachmentContainer.setBackgroundResource(0)
            }
        }

    }

    /**
     * A "question" argument takes precedence over the ChatSettings default. The text is put in the
     * box and returned even when the input is then disabled below.
     */
    fun initQuestionInput(): String? {
        val defaultMessage = arguments?.getString("question", null)
            ?: ZohoLiveChat.ChatSettings.getDefaultQuestion()
        if (defaultMessage.hasValue()) {
            chatViewHolder.msgEditText.setEditTextAndSelectEnd(defaultMessage)
        }
        // While a start chat is requested, the input stays visible but dimmed, with its click and
        // touch handling removed.
        if (isStartChatRequested()) {
            chatViewHolder.inputBox.setOnClickListener(null)
            chatViewHolder.inputBox.setOnTouchListener(null)
            chatViewHolder.inputBox.setBackgroundResource(0)
            chatViewHolder.inputLabel.alpha = 0.52f
            chatViewHolder.msgEditText?.isEnabled = false
            chatViewHolder.msgEditText?.alpha = 0.52f
            chatViewHolder.poweredByLayout?.alpha = 0.38f
        }
        return defaultMessage
    }

    fun updateAdvertiseBadge() {
        // The banner stays off for a null chat and for statuses 3 and 4.
        val canShowBottomBanner = chat != null && chat?.status != 4 && chat?.status != 3
        when {
            canShowBottomBanner && LiveChatUtil.canShowAdvertiseBadge() -> {
                chatViewHolder.advertiseContainer.visibility = View.VISIBLE
                chatViewHolder.advertiseButton.setOnClickListener {
                    onBadgeLinkClick(it)
                }
                if (chatViewHolder.recyclerView.hasValue()) {
                    scrollToBottom()
                }
            }

            // A non-null chat only reaches this branch with status 3 or 4, or when the badge is
            // disallowed, so it is hidden.
            chat != null || !LiveChatUtil.canShowAdvertiseBadge() -> {
                chatViewHolder.advertiseContainer.hide()
            }

            else -> {
                // With no chat and the badge allowed, the banner still shows, but the button opens
                // the powered-by action instead of the badge link.
                chatViewHolder.advertiseContainer.visibility = View.VISIBLE
                chatViewHolder.advertiseButton.setOnClickListener {
                    onPoweredByClick(it)
                }
                if (chatViewHolder.recyclerView.hasValue()) {
                    scrollToBottom()
                }
            }
        }
    }

    /**
     * A null message or null content is logged and nothing is sent. A copy marked Sending is
     * passed on, and the argument itself is left unchanged.
     */
    fun sendPreChatForm(initialQuestion: Message?) {
        if (initialQuestion?.content == null) {
            LiveChatUtil.log("Form message or question content is null")
            return
        }

        getChatViewModel().sendPreChatFormQuestionAsync(
            chat = chat,
            message = initialQuestion.copy(status = Message.MessageStatus.Sending)
        ) { success ->
            if (success) {
                // A null chat counts as not triggered.
                setFormVisibility(chat?.isTriggeredChat ?: false)
                restoreDraft(chatViewHolder.msgEditText, chat?.draft)
            } else {
                LiveChatUtil.log("Form message sending failed")
            }
        }
    }

    fun renderMessages(list: List<Message>) {
        adapter?.let { messageTextBinder ->
            if (messageTextBinder.chat == null || messageTextBinder.chat?.chid != chat?.chid) {
                if (chat.hasValue()) {
                    messageTextBinder.chat = chat
                }
            }
            // Decides whether the saved layout state is restored after the update
            val shouldPreservePosition = layoutManager.hasValue() && layoutManager?.m2() == 0
            // The list is widened to Message? so that null placeholder items can be inserted next
            // to real messages.
            val mutableList = list.toMutableList<Message?>()
            val canLoadMoreMessages =
                chat?.status.hasValue() &&
                        chat?.status != 1 &&
                        chat?.status != 6 &&
                        chat?.status != 5
            if (canLoadMoreMessages) {
                // A "load more" placeholder is added only when the list is non-empty, the sync
                // state does not report everything received from the top, and the lowest
                // sequenceId is not 1.
                val shouldLoadMore =
                    list.isNotEmpty() &&
                            !getChatViewModel().messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop &&
                            list.sortedBy { it.sequenceId }.firstOrNull()?.sequenceId != 1L
                if (shouldLoadMore) {
                    mutableList.add(null)
                }
                if (list.isEmpty() && getChatViewModel().messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom) {
                    // This branch needs an empty list, while the one above needs a non-empty one,
                    // so at most one null placeholder is ever inserted: at the end here, or at
                    // index 0 for more data at the bottom.
                    mutableList.add(0, null)
                }
            } else {
                // Reached when status is null, 1, 5 or 6. A local system message is prepended only
                // when the view model holds a non-null empty list and WaitingChatStore has details
                // for conversationId.
                val messagesStateFlowValue = getChatViewModel().messagesStateFlow.value
                if (messagesStateFlowValue?.isEmpty() == true && conversationId.hasText() && WaitingChatStore.getDetails(
                        conversationId
                    ) != null
                ) {
                    val details = WaitingChatStore.getDetails(conversationId)
                    val now = ChatClock.now()
                    val attenderName = details?.attenderName
                    // This message uses "temp_chid" as its chid and falls back to "bot" as sender
                    // id. Waiting messages are hidden only when the details mark an intelligent
                    // trigger.
                    val systemMsg = Message(
                        conversationId,
                        null,
                        "temp_chid",
                        Message.MessageType.Text,
                        Message.MessageStatus.Sending,
                        now.toString(),
                        "",
                        null,
                        null,
                        null,
                        now,
                        now,
                        details?.attenderId ?: "bot",
                        attenderName,
                        Message.MessageSender(attenderName, attenderName.initials()),
                        isLocalMessage = true,
                        editable = false,
                        shouldDisplayOperatorImage = LiveChatUtil.canShowOperatorImageInChat(),
                        canShowDate = true,
                        formattedClientTime = now.formatTime()
                    ).copy(
                        showWaitingMessages = details?.isIntelligentTrigger != true,
                        isSystemMessage = true
                    )

                    mutableList.add(0, systemMsg)
                }
            }
            // The flag is cleared before the reset, so the message action state is reset once, not
            // on every later render.
            if (getChatViewModel().dismissEditReplyLayoutInNextUpdate) {
                getChatViewModel().dismissEditReplyLayoutInNextUpdate = false
                getChatViewModel().resetMessageActionState()
            }
            // The layout state is saved before the adapter changes. Restoring it below when
            // shouldPreservePosition is true undoes the scrollToBottom calls made in between.
            val savedLayoutState: android.os.Parcelable? =
                chatViewHolder.recyclerView.layoutManager?.onSaveInstanceState()
            // Determine if auto-scroll is needed before updating adapter
            val lastVisiblePosition = findLastVisiblePosition()

            if (hasMessages()) {
                messageTextBinder.updateMessages(mutableList)
            } else {
                messageTextBinder.replaceMessages(mutableList)
                messageTextBinder.notifyDataSetChanged()
                scrollToBottom()
            }

            if (lastVisiblePosition == 0) {
                scrollToBottom()
            }
            if (shouldPreservePosition) {
                chatViewHolder.recyclerView.layoutManager?.onRestoreInstanceState(savedLayoutState)
            }
            // The empty state is shown only for a real chat id, with no start-chat request
            // pending, and an adapter holding zero items.
            if (chatId != "temp_chid"
                && !isStartChatRequested()
                && messageTextBinder.itemCount == 0
            ) {
                chatViewHolder.emptyStateView.visibility = View.VISIBLE
            } else {
                chatViewHolder.emptyStateView.visibility = View.GONE
            }
        }


        // These run even when adapter is null and nothing was rendered.
        refreshMessages()
        updateHandOffState(list)
    }

    fun requestCameraPermission() {
        if (activity == null) {
            return
        }

        // When a rationale is needed, a dialog is shown with request code 301 instead of launching
        // the request. Its dismissal is routed to onDialogDismissed.
        if (PermissionUtil.shouldShowPermissionDialog(Manifest.permission.CAMERA)) {
            PermissionUtil.showPermissionDialog(activity, 301,
                activity?.getString(StringRes.CAMERA_PERMISSION_MESSAGE)).apply {
                setOnDismissListener {
                    onDialogDismissed(it)
                }
            }

        } else {
            // Directly launch permission request
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * This is a stack of at most 3 entries. For example, pushing A, B, C, D leaves B, C, D, and
     * pop then returns D. pop on an empty stack returns null.
     */
    class ScrollHistory {
        private val scrollDataList by lazy { mutableListOf<MessageScrollData>() }
        private val maxSize = 3

        fun push(messageScrollData: MessageScrollData) {
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            return if (scrollDataList.isNotEmpty()) scrollDataList.removeAt(scrollDataList.size - 1) else null
        }

        fun clear() {
            scrollDataList.clear()
        }
    }

    /**
     * Every message posted here triggers refreshMessages on the main looper, whatever its what or
     * obj.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }


    fun openInputStream(uri: Uri?): InputStream? {
        var inputStream: InputStream? = null

        try {
            if (uri.toString().startsWith("content://")) {
                inputStream = activity?.contentResolver?.openInputStream(uri!!)
            } else {
                inputStream = FileInputStream(uri?.path)
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }

        return inputStream
    }

    /**
     * Removing "question" keeps initQuestionInput from refilling the old text. Setting chatId to
     * "temp_chid" keeps the empty state hidden in the render below.
     */
    fun resetChat() {
        arguments?.apply {
            remove("question")
        }
        chat = null
        chatId = "temp_chid"
        conversationId = null
        renderMessages(emptyList())
    }

    class MessageScrollData(val message: Message, val position: Int)

    companion object

}
