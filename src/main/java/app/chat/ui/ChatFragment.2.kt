package app.chat.ui

import actions.MessageActionsHandler
import adapters.MessagesAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseChatFragment
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import config.FeatureManager
import databinding.LoadingLayoutBinding
import features.Feature
import holders.MessageViewHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import res.R
import swipe.SwipeToReplyCallback
import swipe.SwipeTouchHelper
import utils.ChatUiHelper
import utils.ResourceUtil
import viewholders.AttachmentViewHolder
import viewholders.ChatViewHolder
import viewholders.HeaderViewHolder
import viewholders.ReplyViewHolder
import viewutils.ViewUtils

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener,
    View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    companion object {
        @JvmField
        var cachedValue: Int? = null

        fun scrollToFullBottomBy(recyclerView: RecyclerView, dy: Int) {
            recyclerView.scrollBy(0, dy)
            LiveChatUtil.log("ChatRecyclerView: Scrolling to full bottom(Item count 1)")
        }

        fun scrollToBottomBy(recyclerView: RecyclerView, dy: Int) {
            recyclerView.scrollBy(0, dy)
            LiveChatUtil.log("ChatRecyclerView: Scrolling to bottom(Item count 1)")
        }

        // Scan results need no handling
        fun onMediaScanCompleted(path: String?, uri: Uri?) {}
    }

    // --- Auxiliary data structures ---

    class MessageScrollData(val message: Message, val position: Int)

    class ScrollHistory {
        // A fixed-size list to store the last 3 scroll positions
        val scrollDataList: MutableList<MessageScrollData> by lazy {
            mutableListOf()
        }

        fun push(scrollData: MessageScrollData) {
            // The history never holds more than getMaxSize() entries. Pushing A, B, C, D leaves
            // [B, C, D].
            if (scrollDataList.size >= getMaxSize()) {
                scrollDataList.removeAt(0) // Remove the oldest entry
            }
            scrollDataList.add(scrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        //get max size
        fun getMaxSize(): Int = 3

        /**
         * Returns the newest entry and removes it, so repeated pops walk back from newest to
         * oldest. Returns null when empty.
         */
        fun pop() = scrollDataList.takeIf { it.isNotEmpty() }?.removeAt(scrollDataList.size - 1)
    }

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message posted to this handler triggers the same refresh, whatever its content. It
         * runs on the main looper, so the refresh may touch views.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshLatestUserMessage()
        }
    }

    private var conversationId: String? = null
    private var sessionId: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var duration: Long? = null
    private var viewModel: ChatViewModel? = null
    private var isFormEnabled = false
    private var hasRequestedFocus = false
    private var formPending = false
    private var pendingQuestion: String? = null
    private var inputText: String? = null
    private var pendingMessage: Message? = null
    private var handOffPending = false
    private var highlightedPosition: Int? = null
    private var alertDialog: androidx.appcompat.app.a_2? = null
    private var pendingJob: ya.w0_2? = null
    private var replyMessage: Message? = null
    private var editMessage: Message? = null
    private var isRestartPending = false
    private var isPaginationLoading = false
    private var shouldScrollToBottom = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var chat: SalesIQChat? = null
    private var actionMode: i.a_2? = null
    private var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var secondaryHandler: Handler? = null
    private var headerViewHolder: HeaderViewHolder? = null
    private var replyViewHolder: ReplyViewHolder? = null
    private var attachmentViewHolder: AttachmentViewHolder? = null
    private var uiHelper: ChatUiHelper? = null
    private var isMessagesLoaded = false
    private var pendingFileUri: Uri? = null
    private var hasScrolledInitially = false
    private var isAttachmentPending = false
    private var retryCount = 0
    private var unreadCount = 0
    private var lastTypingTime = 0.toLong()
    private var scrollDownButton: ImageView? = null
    private var scrollOffset = 0
    private var isBotTyping = false
    private var overlayView: View? = null
    private var isTypingSent = false
    private var keyboardHeight: Int? = null
    private var timerHandler: TimerHandler? = null
    private var initialHeight: Int? = null
    private var progressDialog: androidx.appcompat.app.a_2? = null
    private var isConnected: Boolean? = null
    private var isTyping: Boolean? = null
    private var typedText = ""

    private val oneHourInSeconds = 3600
    private var canLoadMore = true
    private var scrollListener = ScrollListener()

    /**
     * registerForActivityResult must be called before the fragment is created, which is why all
     * launchers are property initializers.
     */
    private val permissionLauncher =
        registerForActivityResult(g.f_2()) { isGranted -> onPermissionResult(isGranted) }

    private val mediaPermissionLauncher =
        registerForActivityResult(g.f_2()) { isGranted -> onMediaPermissionResult(isGranted) }

    private val scrollHistory by lazy { ScrollHistory() }

    private val messageActionsHandler by lazy {
        MessageActionsHandler { action -> handleMessageAction(action) }
    }

    private var activityResultLauncher: ActivityResultLauncher<*> =
        registerForActivityResult(g.g_2()) { result: ActivityResult -> onActivityResultReceived(result) }

    /**
     * Held in a field so the same instance can be handed to the ViewTreeObserver for removal,
     * which matches listeners by identity.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayoutChanged() }

    private var isLastItemCompletelyVisible = true

    // Swipe direction follows the layout direction
    private val swipeTouchHelper by lazy {
        SwipeTouchHelper(SwipeToReplyCallback(0, if (MobilistenUtil.isRtl()) 4 else 8) { position ->
            onMessageSwiped(position)
        })
    }

    // Creating Animation
    val slideInAnimation by lazy {
        // This is null if first read before the fragment is attached to a context.
        this.context?.let { AnimationUtils.loadAnimation(it, R.anim.slide_in) }
    }

    val slideOutAnimation: Animation? by lazy {
        this.context?.let { AnimationUtils.loadAnimation(it, R.anim.slide_out) }
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // onReceive runs on the main thread. Launching in lifecycleScope ties the handling to
            // the fragment's lifecycle, so it is cancelled once that lifecycle is destroyed.
            lifecycleScope.launch { handleBroadcast(intent) }
        }
    }

    private val attachmentLauncher =
        registerForActivityResult(g.g_2()) { result: ActivityResult -> onAttachmentResult(result) }

    private val mediaLauncher =
        registerForActivityResult(g.g_2()) { result: ActivityResult -> onMediaResult(result) }

    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    private val pendingMessageIds by lazy { mutableSetOf<String>() }

    private val highlightedMessageIds by lazy { mutableSetOf<String>() }

    private var isFirstLaunch = true

    private val scrollPositions by lazy { mutableMapOf<String, Int>() }

    // Overlay shown on top of the chat, added to the fragment's root view on first use
    private val loadingLayout: ConstraintLayout by lazy {
        // Inflated without attaching so the addView below attaches it exactly once. The lazy
        // delegate keeps this to the first access. If the root view is not a ViewGroup, the layout
        // is returned but never shown.
        val binding = LoadingLayoutBinding.inflate(layoutInflater, view as? ViewGroup, false)
        val fragment: Fragment = this
        // The container background must be a GradientDrawable, or this cast throws.
        val drawable = binding.loadingContainer.background as GradientDrawable
        drawable.setColor(ResourceUtil.getColorAttribute(fragment.context, R.attr.accent_color))
        binding.loadingContainer.background = drawable
        binding.root.setBackgroundColor(
            ResourcesCompat.getColor(fragment.resources, R.color.loading_background, fragment.context?.theme)
        )
        val layout = binding.root
        (view as? ViewGroup)?.addView(layout)
        layout
    }

    private fun onRestartChatConfirmed(text: String?, dialog: DialogInterface, which: Int) {
        ViewUtils.hide(overlayView)
        // State is reset before anything is sent, so the resent text starts from a cleared chat.
        resetChatState()
        if (FeatureManager.isEnabled(Feature.Chat)) {
            val model = getChatViewModel()
            // While form messages are still outstanding for the chat's department, the text is
            // sent as a form message. The return keeps it from also going through sendMessage.
            if (!model.isAllFormMessagesReceived(chat?.deptid)) {
                sendFormMessage(text)
                return
            }
        }
        sendMessage(text)
    }

    private fun onRecyclerViewLayoutChanged(
        recyclerViewCurrentHeight: Ref.IntRef, view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val measuredHeight = chatViewHolder.chatRecyclerView.measuredHeight
        LiveChatUtil.log(
            "ChatRecyclerView: previous height: " + recyclerViewCurrentHeight.element +
                ", current height: " + measuredHeight + ", shouldScrollToBottom: " + shouldScrollToBottom +
                ", isLastItemCompletelyVisible: " + isLastItemCompletelyVisible
        )
        // Only a shrinking height triggers the jump, and only if the last item was fully visible
        // or a scroll was requested. For example, a keyboard taking the height from 1800 to 1100
        // keeps the newest message in view, while growth back to 1800 scrolls nothing.
        if ((shouldScrollToBottom || isLastItemCompletelyVisible) && measuredHeight < recyclerViewCurrentHeight.element) {
            LiveChatUtil.log("ChatRecyclerView: scrolling to bottom")
            scrollToBottom()
        }
        updateScrollButtonVisibility()
        // The height is stored after the comparison, so the next layout pass compares against this
        // one.
        recyclerViewCurrentHeight.element = measuredHeight
    }

    private fun updateAdapterWidth() {
        // The width is set on the adapter class, not on one instance. measuredWidth is 0 before
        // the first measure pass.
        MessagesAdapter.setRecyclerViewWidth(chatViewHolder.chatRecyclerView.measuredWidth)
    }

    private fun onScrollToBottomClicked(view: View) {
        val manager = layoutManager
        // When the manager reports 0, the button is hidden and no scroll or history pop happens.
        if (manager != null && manager.i2() == 0) {
            ViewUtils.hide(view)
            return
        }
        chatViewHolder.chatRecyclerView.stopScroll()
        // Go back to the last message scrolled to before jumping to the bottom
        val scrollData = scrollHistory.pop()
        if (scrollData != null) {
            scrollToMessage(scrollData.message, true, scrollData.position)
            return
        }
        // With no history left, this scrolls with no target message.
        val recyclerView = chatViewHolder.chatRecyclerView
        scrollRecyclerView(recyclerView, message = null, onScrolled = null)
    }

    private fun highlightMessageAt(position: Int) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so an
        // off-screen message is not highlighted.
        val holder = chatViewHolder.chatRecyclerView.findViewHolderForAdapterPosition(position)
        (holder as? MessageViewHolder)?.highlight(position)
    }

    private fun onFileActivityResult(activityResult: ActivityResult) {
        lifecycleScope.launch { processActivityResult(activityResult) }
    }

    private fun getRootView(): View? {
        return activity?.window?.decorView?.rootView
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        // A dismissal is reported as a cancelled result, since result code 0 equals
        // RESULT_CANCELED.
        onActivityResult(302, 0, null)
    }

    private fun onPoweredByClicked(view: View) {
        LiveChatUtil.openUrl("https://vendor.example/")
    }

    private fun onPoweredByLogoClicked(view: View) {
        LiveChatUtil.openUrl("https://vendor.example/")
    }

    private fun onRetainMessageClicked(text: String?, dialog: DialogInterface, which: Int) {
        arguments?.remove("is_from_start_chat")
        // With no overlay, the retained text goes back into the input field. With an overlay, only
        // the overlay is hidden.
        if (overlayView == null) {
            val editText = chatViewHolder.msgEditText
            setEditTextContent(editText, text)
        } else {
            setOverlayVisible(false)
        }
        dialog.dismiss()
    }

    private fun onRetainMessageDialogDismissed(text: String?, dialog: DialogInterface) {
        // A dismissal without a button press restores the text only when there is no overlay, and
        // it leaves the start-chat argument in place.
        if (overlayView == null) {
            val editText = chatViewHolder.msgEditText
            setEditTextContent(editText, text)
        }
    }
}
