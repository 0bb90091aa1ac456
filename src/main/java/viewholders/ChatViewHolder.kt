/*
 * Looks up every view of the chat screen's layout once, when the holder is built, and hands them
 * out as fields, getters and functions, many of which are extra names for a single lookup, so a
 * change through any name reaches the same view. The root must already hold each id. Every lookup
 * assigned to a non-null type fails construction with a NullPointerException when its id is
 * absent, and only poweredByLayout may be missing. The two methods act on these views:
 * setSenderInfo shows or hides the hint line, and refresh syncs the reconnect bar with the
 * realtime connection and rebinds the message list.
 */
package viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.wms.WmsStatus
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The chat screen's views (layout siq_chat_fragment). The screen's code names several views in
 * more than one way; every other name returns the same view.
 */
class ChatViewHolder(val rootView: View) {

    // The screen's root
    val chatRootView: ConstraintLayout = rootView.findViewById(R.id.siq_chat_root)
    /**
     * rootLayout, parentLayout and getContainerView return the one ConstraintLayout found above;
     * none of them looks the view up again.
     */
    fun rootLayout(): ConstraintLayout = chatRootView
    fun parentLayout(): ConstraintLayout = chatRootView
    fun getContainerView(): ConstraintLayout = chatRootView

    // Header: status line, its shadow, queue, waiting timer, hint and banners
    private val headerView: LinearLayout = rootView.findViewById(R.id.siq_chat_header)
    /**
     * The header views are private fields reached only through their functions, so Kotlin and Java
     * callers use the same names.
     */
    fun getHeaderView(): LinearLayout = headerView
    private val statusView: TextView = rootView.findViewById(R.id.siq_chat_status)
    fun getStatusView(): TextView = statusView
    private val shadowView: View = rootView.findViewById(R.id.siq_chat_shadow)
    fun getShadowView(): View = shadowView

    val llQueue: LinearLayout = rootView.findViewById(R.id.siq_chat_queue_layout)
    /**
     * getBannerView returns the queue layout itself, not a separate banner view, so hiding or
     * showing either name changes one view.
     */
    fun getBannerView(): LinearLayout = llQueue
    val tvQueueTitle: TextView = rootView.findViewById(R.id.siq_chat_queue_title)
    val tvQueuePosition: TextView = rootView.findViewById(R.id.siq_chat_queue_position)
    val tvQueueNumber: TextView = rootView.findViewById(R.id.siq_chat_queue_number)
    private val queueText: TextView = rootView.findViewById(R.id.siq_chat_queue_text)
    /**
     * The queue text is reachable as queueTextView() and as the messageText property; both return
     * this one TextView.
     */
    fun queueTextView(): TextView = queueText
    /** The queue bar's text: its status, then the time left to wait. */
    val messageText: TextView get() = queueText

    /**
     * timerContainer and getTimerView() return this LinearLayout, while timerView() below returns
     * the label TextView inside the same timer area.
     */
    val timerLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_timer_layout)
    val timerContainer: LinearLayout get() = timerLayout
    fun getTimerView(): LinearLayout = timerLayout
    val timerLabel: TextView = rootView.findViewById(R.id.siq_chat_timer_label)
    fun timerView(): TextView = timerLabel

    val hintView: TextView = rootView.findViewById(R.id.siq_chat_hint)
    val offlineMessageView: TextView = rootView.findViewById(R.id.siq_chat_offline_message)
    val advertiseContainer: LinearLayout = rootView.findViewById(R.id.siq_chat_advertise_container)
    val advertiseButton: Button = rootView.findViewById(R.id.siq_chat_advertise_button)

    private val handOffLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_handoff_layout)
    fun handOffLayout(): LinearLayout = handOffLayout
    private val handOffText: TextView = rootView.findViewById(R.id.siq_chat_handoff_text)
    fun handOffTextView(): TextView = handOffText
    private val handOffAcknowledgement: TextView = rootView.findViewById(R.id.siq_chat_handoff_acknowledgement)
    fun handOffAcknowledgementView(): TextView = handOffAcknowledgement
    private val handOffButton: Button = rootView.findViewById(R.id.siq_chat_handoff_button)
    fun handOffButton(): Button = handOffButton
    /**
     * Only refresh() in this class sets this bar's visibility.
     */
    private val reconnectLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_reconnect_layout)
    fun reconnectLayout(): LinearLayout = reconnectLayout

    // The message list
    val chatRecyclerView: RecyclerView = rootView.findViewById(R.id.siq_chat_list)
    /**
     * These computed getters return the stored RecyclerView; reading them never calls findViewById
     * again.
     */
    val recyclerView: RecyclerView get() = chatRecyclerView
    val chatList: RecyclerView get() = chatRecyclerView
    fun messageListView(): RecyclerView = chatRecyclerView
    fun getMessageList(): RecyclerView = chatRecyclerView
    val emptyStateView: TextView = rootView.findViewById(R.id.siq_chat_empty_state)
    val scrollToBottomView: ImageView = rootView.findViewById(R.id.siq_chat_scroll_to_bottom)
    fun getScrollToBottomButton(): ImageView = scrollToBottomView

    // The reply / edit preview above the input; its vertical bias is 0 while it is collapsed
    val replyLayout: ConstraintLayout = rootView.findViewById(R.id.siq_chat_reply_container)
    /**
     * The Java getter is renamed because the default getContainerView() would clash with the
     * function of that name that returns the screen's root, not this preview.
     */
    @get:JvmName("getReplyContainerView")
    val containerView: ConstraintLayout get() = replyLayout
    fun getContentView(): ConstraintLayout = replyLayout
    val replyIconView: ImageView = rootView.findViewById(R.id.siq_chat_reply_icon)
    val replyAttachmentView: ImageView = rootView.findViewById(R.id.siq_chat_reply_attachment)
    /**
     * Another name for replyAttachmentView, the same ImageView.
     */
    val editOrReplyAttachmentPreviewImageView: ImageView get() = replyAttachmentView
    val replyTitleView: TextView = rootView.findViewById(R.id.siq_chat_reply_title)
    val replyMessageView: TextView = rootView.findViewById(R.id.siq_chat_reply_message)
    val replyPlaceholderView: TextView = rootView.findViewById(R.id.siq_chat_reply_placeholder)
    val replyCloseButton: ImageView = rootView.findViewById(R.id.siq_chat_reply_close)
    val dividerView: View = rootView.findViewById(R.id.siq_chat_divider)

    // The input area
    private val inputLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_input_layout)
    fun inputLayout(): LinearLayout = inputLayout
    fun getInputLayout(): LinearLayout = inputLayout
    private val restrictedInput: LinearLayout = rootView.findViewById(R.id.siq_chat_restricted_input)
    fun restrictInputView(): LinearLayout = restrictedInput
    fun restrictedInputLayout(): LinearLayout = restrictedInput
    private val endChatView: TextView = rootView.findViewById(R.id.siq_chat_end_chat)
    fun endChatView(): TextView = endChatView

    // Voice note recording: the bar that replaces the input, the mic button growing while held
    val recordingLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_recording_layout)
    val loadingView: LinearLayout get() = recordingLayout
    val voiceRecordView: LinearLayout get() = recordingLayout
    val recordingIcon: ImageView = rootView.findViewById(R.id.siq_chat_recording_icon)
    /**
     * The recording bar's elapsed time, reached through getTimerTextView and getCounterText; it is
     * a different view from the queue's timerLabel.
     */
    private val recordingTime: TextView = rootView.findViewById(R.id.siq_chat_recording_time)
    fun getTimerTextView(): TextView = recordingTime
    fun getCounterText(): TextView = recordingTime
    val slideToCancelLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_slide_to_cancel)
    val contentLayout: LinearLayout get() = slideToCancelLayout
    /**
     * Renamed so the property's Java getter does not clash with the getRecordButton() function
     * below.
     */
    @get:JvmName("recordButtonView")
    val recordButton: ImageView = rootView.findViewById(R.id.siq_chat_record_button)
    /**
     * avatarImage returns the record button's ImageView.
     */
    val avatarImage: ImageView get() = recordButton
    fun getRecordButton(): ImageView = recordButton

    /** The row with the attachment button, the text box and the send button. */
    val inputBox: LinearLayout = rootView.findViewById(R.id.siq_chat_input_container)
    /**
     * Returns the input row typed as a plain View.
     */
    fun inputHelperAnchor(): View = inputBox

    /** The send button's clickable container: a tap sends; held while the text box is blank, it records a voice note. */
    @get:JvmName("inputContainerView")
    val inputContainer: LinearLayout = rootView.findViewById(R.id.siq_chat_input_actions)
    fun inputContainer(): LinearLayout = inputContainer
    fun getInputContainer(): LinearLayout = inputContainer

    val attachmentContainer: FrameLayout = rootView.findViewById(R.id.siq_chat_attachment_container)
    fun photoAttachLayout(): FrameLayout = attachmentContainer
    fun getAttachmentButton(): FrameLayout = attachmentContainer
    val attachmentIcon: ImageView = rootView.findViewById(R.id.siq_chat_attachment_icon)
    val inputLabel: TextView = rootView.findViewById(R.id.siq_chat_input_label)

    // The text the visitor types
    val msgEditText: EditText = rootView.findViewById(R.id.siq_chat_message_input)
    val editText: EditText get() = msgEditText
    val etMessage: EditText get() = msgEditText
    /**
     * The default getters of messageInput and inputField would clash with getMessageInput() and
     * getInputField(), so Java sees messageInputView() and inputFieldView().
     */
    @get:JvmName("messageInputView")
    val messageInput: EditText get() = msgEditText
    @get:JvmName("inputFieldView")
    val inputField: EditText get() = msgEditText
    fun getMessageInput(): EditText = msgEditText
    fun messageInput(): EditText = msgEditText
    fun getMessageEditText(): EditText = msgEditText
    fun messageEditText(): EditText = msgEditText
    fun questionEditText(): EditText = msgEditText
    fun inputView(): EditText = msgEditText
    fun getInputField(): EditText = msgEditText

    /**
     * This looks up the same id as inputContainer, so inputActions, inputActionsLayout,
     * inputActionsLayout() and replyView all give the view that inputContainer holds.
     */
    private val inputActions: LinearLayout = rootView.findViewById(R.id.siq_chat_input_actions)
    /**
     * Renamed for Java to inputActionsView(); Kotlin callers use inputActionsLayout.
     */
    @get:JvmName("inputActionsView")
    val inputActionsLayout: LinearLayout get() = inputActions
    fun inputActionsLayout(): LinearLayout = inputActions
    val replyView: LinearLayout get() = inputActions
    /**
     * Renamed so its getter does not clash with getSendButton() below.
     */
    @get:JvmName("sendButtonView")
    val sendButton: ImageView = rootView.findViewById(R.id.siq_chat_send_button)
    /**
     * Returns the clickable container typed as View, not the sendButton ImageView, so listeners
     * set through it respond to the whole container.
     */
    fun getSendButton(): View = inputContainer

    val bottomActionsLayout: LinearLayout = rootView.findViewById(R.id.siq_chat_bottom_actions)
    private val footerView: TextView = rootView.findViewById(R.id.siq_chat_footer)
    fun footerView(): TextView = footerView
    /**
     * The only lookup typed as nullable: a layout without this id gives null here instead of
     * failing construction, so callers must check it.
     */
    val poweredByLayout: LinearLayout? = rootView.findViewById(R.id.siq_chat_powered_by)

    /** Shows who the hint is about: the sender's display name of [message], hidden for none. */
    fun setSenderInfo(message: Message?) {
        // A null message and a message without a display name both hide the hint.
        val name = message?.displayName
        if (name.isNullOrEmpty()) {
            // GONE removes the hint's space from the header, not just its text.
            hintView.visibility = View.GONE
        } else {
            // For example, a display name of "Support" sets the text and then shows the line.
            hintView.text = name
            hintView.visibility = View.VISIBLE
        }
    }

    /**
     * Rebinds the message list's rows, after the chat they show or the realtime connection has
     * changed; the reconnect bar shows while the connection is down.
     */
    fun refresh() {
        // The bar shows whenever WmsStatus reports the connection down, and hides once it is back.
        reconnectLayout.visibility = if (WmsStatus.isConnected()) View.GONE else View.VISIBLE
        // A list with no adapter yet skips the rebind; otherwise every visible row is bound again,
        // not only the changed ones.
        chatRecyclerView.adapter?.notifyDataSetChanged()
        (rootView as? ViewGroup)?.requestLayout()
    }
}
