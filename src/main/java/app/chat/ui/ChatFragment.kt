package app.chat.ui

import app.preferences2.ChatClock
import app.chat.ChatContextProvider
import livechat.ui.view.StringUtils
import app.errors.ChatErrorCode
import app.chat.transcript.ExportListener
import app.color.CallState
import app.color.FileNameGenerator
import app.resources2.StringRes
import androidx.lifecycle.lifecycleScope
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import android.app.Activity
import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import app.preferences2.ChatWindowState
import com.zoho.livechat.android.provider.ConversationsDbHelper
import app.chat.cards.BaseMessageHolder
import extensions.toLongSafely
import usecases.SyncMessagesUseCase.SyncType
import app.util.isValidName
import livechat.ui.view.setVisible
import actions.MessageActionsHandler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseChatFragment
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import databinding.LoadingLayoutBinding
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import res.R
import swipe.SwipeToReplyCallback
import swipe.SwipeTouchHelper
import viewholders.ChatViewHolder
import helpers.ViewUtils
import android.Manifest
import android.util.Patterns
import android.webkit.MimeTypeMap
import android.widget.EditText
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import conversation.ChatSessionManager
import app.dialogs.AlertDialogHelper
import helpers.PermissionUtil
import navigation.ChatNavigator
import network.NetworkMonitor
import options.OptionsDialogAdapter
import res.IdRes
import state.ChatCloseState
import tasks.DepartmentChatTask
import app.chat.transcript.EmailExportTask
import util.ViewUtil
import viewholders.EditViewHolder
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.provider.ConversationsDbHelper.Companion as a_2
import com.zoho.livechat.android.provider.SalesIQContract
import app.chat.adapter.MessageTextBinder
import app.chat.holders.AttachmentViewHolder
import app.chat.holders.InputViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.color.ColorUtils
import app.color.MessageHelper
import images.ImageLoader.loadImage
import app.resources2.AttrResources as AttrIds
import livechat.ui.view.ViewStyler
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import android.view.KeyEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.drawToBitmap
import androidx.core.view.WindowInsetsCompat
import style.AppStyle
import kotlinx.coroutines.flow.collectLatest
import base.BaseFragment
import com.zoho.livechat.android.provider.ConversationsDbHelper as ConversationSyncProvider
import connection.ConnectionAwaiter
import core.ConnectionManager
import helpers.ConversationHelper
import app.color.DepartmentHelper
import listeners.ChatEventListener
import app.manager.ApplicationManager
import app.wms.WmsStatus as SocketState
import state.ChatFlags
import tasks.EndChatTask
import tasks.LeaveWaitingChatTask
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import app.services.ServiceType as PermissionType
import livechat.ui.view.gone
import livechat.ui.view.isValid
import app.extensions.orFalse
import app.extensions.orZero
import types.ExtrasType
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import features.FeatureFlags
import app.chat.flow.ChatFlowController
import input.InputHelper
import operations.MessageOperation
import kotlinx.coroutines.Dispatchers
import java.io.IOException
import chatlauncher.LauncherUtil
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.salesiqembed.android.tracking.UTSUtil
import debug.DebugInfo
import app.utils.fromJsonSafely
import extensions.getTextMetadata
import extensions.isTrue
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import app.fab.LauncherManager
import messages.MessageUtils
import tasks.runAsync
import time.TimeUtil
import visitor.VisitorField
import visitordata.VisitorDataUpdater
import app.conversation.WaitingChatStore
import android.graphics.PorterDuff
import app.resources2.AttrResources
import extensions.hasText
import extensions.hasValue
import extensions.hide
import java.io.FileInputStream
import java.io.InputStream
import app.network.ChatConnectivity
import response.OperationResult
import app.chat.transcript.ProactiveQuestionTask
import status.AppStatus
import com.zoho.livechat.android.provider.ConversationProvider
import androidx.appcompat.app.ActionBar
import android.graphics.PorterDuffColorFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.viewModels
import app.conversation.ConversationStatusHelper
import livechat.ui.view.animateVisibility
import livechat.ui.view.expand
import app.conversation.sync.ChatRepository
import app.chat.markdown.MarkdownFormatter
import app.chat.util.ListenerUtil
import conversation.usecase.GetFlowMessageUseCase
import android.graphics.Color
import android.text.Spannable
import android.widget.FrameLayout
import app.chat.util.FileNameHelper
import app.chat.util.inLiveChat
import app.color.ChatSpanStyle
import images.ImageLoader
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import android.text.Editable
import android.text.InputType
import java.util.Timer
import java.util.TimerTask
import adapters.DepartmentAdapter
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.widget.AdapterView
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.PropertyValuesHolder
import androidx.recyclerview.widget.LinearSmoothScroller
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.modules.messages.domain.entities.MessageFactory
import app.extras.ConversationExtrasStore
import app.resources2.DrawableResources
import text.TextFormatter as DisplayNameFormatter
import livechat.ui.view.show
import java.util.UUID
import actions.ConversationActionHandler
import app.text.MessageSpans
import app.preferences.AnalyticsTracker
import app.preferences2.AnalyticsHelper
import app.errors.ErrorCode
import helpers.PermissionUtil as FormUtils
import app.preferences.PreferenceKey as AnalyticsKey
import response.ResourceError
import app.chat.options.AttachmentOptionsAdapter
import app.session.SessionState
import app.settings.ScreenshotSettings
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import com.zoho.livechat.android.models.AttachmentOption
import com.zoho.livechat.android.ui.activities.ChatActivity
import livechat.ui.view.FileSizeFormatter
import scopes.AppScopes
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chat.listeners.FormActionListener
import app.chat.listeners.MessageSelectionListener
import app.triggers.TriggerActionType
import app.color.AudioPlayerUtil
import app.color.PlaybackProgressRegistry
import app.resources2.LayoutResources
import chat.errors.ChatError
import chat.errors.TriggerNotAvailable
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.MobilistenInitProvider
import android.os.SystemClock
import android.os.Vibrator
import android.os.VibrationEffect
import android.view.MotionEvent
import app.chat.holders.QueueTimer
import app.chat.holders.ReopenTimer
import app.chat.holders.WaitingTimer
import app.chat.transcript.TranscriptRequest
import app.color.RecordingIndicator
import app.dialogs.ConsentDialogs
import app.resources2.ViewResourceIds
import app.result.ResultLauncher
import app.typing.TypingStatus
import app.util.getAttrColor
import android.os.CountDownTimer
import connection.MessagingState
import livechat.ui.view.isNotNull
import java.text.DecimalFormat
import kotlin.collections.ArrayDeque
import androidx.fragment.app.FragmentTransaction
import app.model.MessageAction
import app.chat.transcript.ChatRequest
import app.forms.FormFragment
import com.zoho.livechat.android.modules.messages.domain.entities.Message.RespondedMessage
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import app.chat.transcript.TranscriptLoader
import app.storage.DocumentInfo
import app.tracking.ChatTracker
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity
import java.text.NumberFormat
import java.util.LinkedList
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.ranges.IntRange

/**
 * Chat screen: shows the conversation and sends the visitor's text, input card values and voice notes.
 *
 * ChatFragment is responsible for handling the chat screen. It extends BaseChatFragment and implements various interfaces.
 */
@Suppress("unused")
class ChatFragment(override val layoutResId: Int = 0) :
    BaseChatFragment(), View.OnClickListener, TextWatcher,
    CardActionListener, ChatActionListener, View.OnTouchListener,
    CardResultListener, ChatStateListener, ChatScrollListener,
    ChatEventListener, MessageSelectionListener, FormActionListener {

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

        /**
         * This is 180000 ms, which is three minutes.
         */
        private const val RESEND_EXPIRE_LIMIT = (180 * 1000).toLong()

         /**
          * As a companion var, this flag is shared by every instance of the fragment.
          */
         var IS_PREVIEW: Boolean = true

        const val SHOW_IMAGES: Int = 1
        const val AUDIO_CODE: Int = 2
        const val CAMERA: Int = 3
        const val ACCESS_ALL: Int = 4
        const val VIDEO_CAPTURE: Int = 13
        const val DOCUMENTS: Int = 5
        const val LOCATIONS: Int = 6
        const val VOICENOTE: Int = 7
        const val PREVIEW_CODE: Int = 8
        const val VCARD: Int = 9
        const val VIRTUAL_ASSIST: Int = 20
        const val LAST_CHILD_COUNT_KEY = "last_child_count"
        const val LAST_VISIBLE_POSITION_KEY = "last_visible_position"
        const val PREVIOUS_FIRST_VISIBLE_ITEM = "previous_first_item"
        const val CHAT_STATE = "chat_state"

        /**
         * Shared by every instance and overwritten on each onCreateView with the "unreadCount"
         * argument, which defaults to 0.
         */
        var staticRequestCode:Int? = null

        internal const val FORM_REQUEST_KEY = "chat_fragment_result_listener"
    }

    private var conversationId: String? = null
    private var sessionId: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    private var duration: Long? = null
    private var viewModel: ChatViewModel? = null
    private var isFormEnabled = false
    private var hasRequestedFocus = false

    var formPending: Boolean = false
    private var pendingQuestion: String? = null

    private var inputText: String = ""
    private var pendingMessage: Message? = null
    private var handOffPending = false
    private var highlightedPosition: Int? = null
    private var alertDialog: AlertDialog? = null
    private var pendingJob: Job? = null
    private var replyMessage: Message? = null
    private var editMessage: Message? = null
    private var isRestartPending = false
    private var isPaginationLoading = false
    private var shouldScrollToBottom = false

    lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessageTextBinder? = null

    var chat: SalesIQChat? = null
    private var actionMode: androidx.appcompat.view.ActionMode? = null
    var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var secondaryHandler: Handler? = null
    private var attachmentViewHolder: AttachmentViewHolder? = null
    private var isMessagesLoaded = false
    private var pendingFileUri: Uri? = null
    private var hasScrolledInitially = false
    private var isAttachmentPending = false
    private var retryCount = 0
    private var unreadCount = 0
    private var lastTypingTime: Long = 0
    private var scrollDownButton: ImageView? = null
    private var scrollOffset = 0
    private var isBotTyping = false
    private var overlayView: View? = null
    private var isTypingSent = false
    private var keyboardHeight: Int? = null
    private var timerHandler: TimerHandler? = null
    private var initialHeight: Int? = null
    private var progressDialog: AlertDialog? = null
    private var isConnected: Boolean? = null
    private var isTyping: Boolean? = null
    private var typedText = ""

    private val oneHourInSeconds = 3600
    private var canLoadMore = true
    private var scrollListener = ChatScrollListener()

    /**
     * registerForActivityResult must be called before the fragment is created, which is why all
     * launchers are property initializers.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> onAudioPermissionResult(isGranted) }

    private val mediaPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> onCameraPermissionResult(isGranted) }

    @get:JvmName("scrollHistoryLazy")
    private val scrollHistory: ScrollHistory by lazy { ScrollHistory() }

    private val messageActionsHandler by lazy {
        MessageActionsHandler { action -> MessageActionHandler(this)(action) }
    }

    private var activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> onActivityResult(result) }

    /**
     * Held in a field so the same instance can be handed to the ViewTreeObserver for removal,
     * which matches listeners by identity.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onRecyclerLayout() }

    private var isLastItemCompletelyVisible = true

    // Swipe direction follows the layout direction
    private val swipeTouchHelper by lazy {
        SwipeTouchHelper(SwipeToReplyCallback(0, if (MobilistenUtil.isRtl()) 4 else 8) { position ->
            onMessageSwiped(position)
        })
    }

    // Creating Animation
    val slideOutAnimation: Animation? by lazy {
        this.context?.let { AnimationUtils.loadAnimation(it, R.anim.slide_out) }
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // onReceive runs on the main thread. Launching in lifecycleScope ties the handling to
            // the fragment's lifecycle, so it is cancelled once that lifecycle is destroyed.
            lifecycleScope.launch { ChatEventCoroutine(intent, this@ChatFragment).run() }
        }
    }

    val attachmentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> onFormResult(result) }

    private val mediaLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> lifecycleScope.launch { MediaSaveTask(result, this@ChatFragment).execute() } }

    private var uiHandler: Handler? = null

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
        drawable.setColor(ColorUtils.getAttrColor(fragment.requireContext(), R.attr.accent_color))
        binding.loadingContainer.background = drawable
        binding.root.setBackgroundColor(
            ResourcesCompat.getColor(fragment.resources, R.color.loading_background, fragment.context?.theme)
        )
        val layout = binding.root
        (view as? ViewGroup)?.addView(layout)
        layout
    }

    private var actionBar: ActionBar? = null

    var adapter: MessageTextBinder? = null

    private var coroutineJob: Job? = null

    private var footerViewHolder: AttachmentViewHolder? = null
    private var chatActionListener: EditViewHolder? = null
    private var messageCount = 0
    private var dialogView: View? = null

    var chatId: String? = null
    private var dialog: AlertDialog? = null
    private var acknowledgementKey: String? = null

    private var attachmentHandler: MessageHelper? = null
    private var attachmentPending = false
    private var draftText: String? = null

    private var lastScrollPosition: Int? = null
    private var inputViewHolder: InputViewHolder? = null
    private var layoutListenerAttached = false

    private var isKeyboardVisible = false

    private var firstMessageSnapshot: Message? = null

    private var firstMessage: Message? = null
    private var isMessageLoaded = false

    private var avatarView: ImageView? = null
    private var messageHandler: TimerHandler? = null
    private var isScrollLocked = false
    private var hasAppearedBefore = false
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    }

    var isFirstLoad: Boolean = false

    var loadingMore: Boolean = false

    var isEditing: Boolean = false

    private var lastVisiblePosition = 0
    private var hasPendingUpdate: Boolean = false
    private var scrollTargetPosition: Int? = null
    private var isAtBottom: Boolean = false
    private var attachmentUri: Uri? = null
    private var isRecording: Boolean = false
    private var recordingTime: Long = 0L
    private var isTimerRunning: Boolean = false
    val gson: Gson by lazy { Gson() }
    private val voiceViewModelLazy: Lazy<MessageOperation>
    private val inputHelperLazy: Lazy<InputHelper>
    private val featureEnabledLazy: Lazy<Boolean>
    private val loadingViewLazy: Lazy<ConstraintLayout>

    val loadingView: ConstraintLayout
        get() = loadingViewLazy.value

    val canRecordVoice
        get() = !ChatFlowController.isBlocked() && AppStyle.isVoiceNoteEnabled() && FeatureFlags.isRecordingAllowed()

    var chatTitle: String? = null
    private var botTriggered: Boolean = false

    private var currentMessage: Message? = null

    var limitCount: Int = 0

    // The final properties below are initialized when the fragment is constructed

    private val composerEnabled: Lazy<Boolean>

    val pageCount: Int
        get() = this.messageCount / 10

    /**
     * When true, onPause does not pause audio playback.
     */
    var imageViewerLaunched = false

    lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>

    lateinit var chatViewModel: ChatViewModel
    private val chatViewModel2: Lazy<ChatViewModel> = viewModels()
    private var sendIconState: Boolean? = false
    private var startIconState: Boolean? = false

    private var chatAdapter: MessageTextBinder? = null

    private var chatInputInitialized = false

    private var lastMessage: Message? = null
    internal val lazyDelegate: Lazy<*>

    // True when the last message hides or locks the composer and the chat has not ended.
    internal val canSendMessage: Boolean
        get() {
            val message = lastMessage
            var isInputBlocked = false
            if (StringUtils.isValid(chat) && StringUtils.isValid(layoutManager) && message != null) {
                if (chat?.isBotAttender == true) {
                    // While a bot attends, the newest message coming from the anonymous visitor id
                    // keeps the composer blocked.
                    isInputBlocked = if (message.sender == LiveChatUtil.getAnnonID()) {
                        true
                    } else if (message.isInputCard) {
                        if (message.meta?.isFormMessage != true) {
                            true
                        } else {
                            if (message.meta.fieldName != "department") {
                                message.meta.inputCard?.type
                            }
                            false
                        }
                    } else if (message.meta != null && !message.isUnImplementedCard) {
                        if (message.meta.action?.equals("pending", ignoreCase = true) == true) {
                            val elapsedTime = ChatClock.now() - (message.serverTime ?: 0L)
                            // A pending action keeps the composer blocked for RESEND_EXPIRE_LIMIT
                            // after the server time. The delayed message 0 makes the check run
                            // again when that window closes: sent 60000 ms ago, it fires in 120000
                            // ms. Any earlier message 0 is removed first, so only one is ever
                            // queued.
                            if (elapsedTime < RESEND_EXPIRE_LIMIT) {
                                handler?.removeMessages(0)
                                handler?.sendEmptyMessageDelayed(0, RESEND_EXPIRE_LIMIT - elapsedTime)
                                true
                            } else {
                                false
                            }
                        } else {
                            message.meta.hideInput == true
                        }
                    } else {
                        false
                    }
                    // These checks only ever set the block, never clear it. A department form, or
                    // "wait_for_user_input" with typing disallowed or the custom message hidden,
                    // blocks input whatever the branches above decided.
                    if (message.isDepartmentForm) {
                        isInputBlocked = true
                    } else if (StringUtils.isValid(message.meta?.behaviour) && message.meta?.behaviour?.equals("wait_for_user_input", ignoreCase = true) == true && (message.meta.allowTyping == false && !message.isUnImplementedCard || message.meta.hideCustomMessage == true)) {
                        isInputBlocked = true
                    }
                } else {
                    isInputBlocked = isFormInputBlocked(message) || message.meta?.hideInput == true || StringUtils.isValid(message.meta?.behaviour) && message.meta?.behaviour?.equals("wait_for_user_input", ignoreCase = true) == true && message.meta.allowTyping == false && !message.isUnImplementedCard
                }
            }
            // A block is ignored once the chat status is 3 or 4, so such chats report false.
            if (isInputBlocked) {
                if (chat != null) {
                    if (chat?.status == 4) return false
                    if (chat?.status == 3) return false
                }
                return true
            }
            return false
        }

    internal val isSendEnabled: Boolean
        get() {
            var isValid = false
            if (AppStyle.isChatEnabled()) {
                if (chat == null) {
                    // Without a chat, sending needs a valid chatIdKey and text that is not blank
                    // after trimming.
                    if (StringUtils.isValid(chatIdKey)) isValid = chatViewHolder.inputView().text.toString().trim { it <= ' ' }.isNotEmpty()
                } else {
                    isValid = chatViewHolder.inputView().text.toString().trim().isNotEmpty()
                    if (isValid) isValid = !canSendMessage
                    if (!isValid) {
                        // Status 1 lets non-blank text through even when the composer is blocked.
                        if (chat?.status == 1) {
                            if (StringUtils.isValid(chatIdKey)) isValid = chatViewHolder.inputView().text.toString().trim { it <= ' ' }.isNotEmpty()
                        }
                    } else {
                        chatViewModel.messagesStateFlow.value?.firstOrNull()?.let { message ->
                            // A pending own form message or a typing indicator decides by the form's age.
                            val isOwnFormMessage = LiveChatUtil.isFormContextStarted() && chat?.status != 2 && StringUtils.isValid(chatIdKey) && chatIdKey.equals(message.sender, ignoreCase = true)
                            if (isOwnFormMessage || message.isTyping == true) {
                                // Sending is allowed only once the form message is more than 30000
                                // ms old. For example, with clientTime 10000 and now 45000, 40000
                                // < 45000 passes.
                                isValid = StringUtils.isValid(chatIdKey) && chatIdKey.equals(message.sender, ignoreCase = true) && chatViewModel.currentFormMessage != null && (message.clientTime ?: 0L) + 30000 < ChatClock.now()
                            }
                        }
                    }
                }
            }
            if (isValid) {
                // Text identical to the edited message's content or comment counts as unchanged
                // and disables sending. With no edit in progress, null never equals the text.
                if (chatViewModel.currentEditMessage.value?.content != chatViewHolder.inputView().text.toString() && chatViewModel.currentEditMessage.value?.comment != chatViewHolder.inputView().text.toString()) {
                    return true
                }
            }
            return false
        }

    internal val isWaitingForAgent: Boolean
        get() {
            return isFeatureEnabled() && (chat?.isBotAttender != true) && chat?.status == 2
        }

    val canStartConversation: Boolean
        get() = isInputBlank() && isComposerEnabled() && chat?.isBotAttender != true && chatViewModel.currentEditMessage.value == null && chat?.status == 2

    private val contextLazy = lazy { requireContext() }

    private var isTypingVisible: Boolean=false

    private var uihandler: Handler? = null
    var selectedMessage: Message? = null
    var isStarted = false
    private var delayHandler: Handler? = null
    var visibleItemCount = 0
    var updateHandler: UpdateHandler? = null
    var lastText: String = ""

    var dialog2: AlertDialog? = null
    private var appBar: AlertDialog? = null

    private var loadingOlderMessages = false

    var roomId: String? = null
    var deptId: String? = null
    var deptName: String? = null
    var editTextFocussed = false
    var sendHandler: Handler? = null
    var queueTimer: QueueTimer? = null
    var reopenTimer: ReopenTimer? = null
    var waitingTimer: WaitingTimer? = null
    var recordingIndicator: RecordingIndicator? = null
    var lastVisibleItemPosition = 0

    // Timer
    var lastTypingTimeRefresh: Long = 0L

    var lastLineCount: Int? = null
    var lastKnownHeight: Int? = null
    var messageTextFormValue: String = ""
    var messageSent = false
    val recordAudioPermissionLauncher: ResultLauncher<String>
    val resultLauncher: ResultLauncher<Intent>

    private val page_count = 50
    private var isLayoutListenerAdded = false

    private var emailReqDialog: AlertDialog? = null
    private var isVoiceMessagePlaying = false
    private var editViewHolder: EditViewHolder? = null
    var messageTextBinder: MessageTextBinder? = null
    // The scroll listener's names for the list's layout manager and adapter
    private val linearLayoutManager: LinearLayoutManager? get() = layoutManager
    private val messageAdapter: MessageTextBinder? get() = adapter
    private var chatIdentifier: String = ""

    // The id the visitor's own messages carry as their sender
    private val chatIdKey: String?
        get() = LiveChatUtil.getAnnonID()

    init {
        voiceViewModelLazy = lazy { MessageOperation(messageActionsHandler) }
        inputHelperLazy = lazy { InputHelper() }
        featureEnabledLazy = lazy { LiveChatUtil.isChatEnabled() }
        loadingViewLazy = lazy { loadingLayout }
        composerEnabled = lazy { LiveChatUtil.isChatEnabled() }
        lazyDelegate = activityViewModels<ChatViewModel>()
        // The launchers registered above, under the names the screen launches them by
        recordAudioPermissionLauncher = permissionLauncher
        resultLauncher = mediaLauncher
        cameraPermissionLauncher = mediaPermissionLauncher
    }

    // The end-chat card's button: a waiting chat is left after the visitor confirms.
    override fun onActionClick() = showLeaveChatDialog()

    // A message swiped sideways is replied to, as if Reply was picked in its actions.
    private fun onMessageSwiped(position: Int) {
        adapter?.getItem(position)?.let { MessageActionHandler(this)(MessageOperation.MessageOperationData(it, MessageAction.Reply)) }
    }

    // How MediaSaveTask ends a camera photo: the loading overlay goes, nothing stays pending, and
    // the visitor is told why the photo was not added (a dialog, a short or a long toast).
    internal fun hideProgress() {
        if (loadingViewLazy.isInitialized()) loadingView.visibility = View.GONE
    }

    internal fun finishSending() {
        attachmentPending = false
    }

    internal fun showAlert(message: String?, resId: Int) = showAlert(null, message ?: getString(resId), null, null)

    internal fun showNotice(message: String?, resId: Int) = MobilistenUtil.showToast(message ?: getString(resId), Toast.LENGTH_SHORT)

    internal fun showWarning(message: String?, resId: Int) = MobilistenUtil.showToast(message ?: getString(resId), Toast.LENGTH_LONG)

    // The photo [file] (or, without one, the file at [uri] copied into the cache) sent as a file message.
    internal fun saveMedia(uri: Uri?, file: File?, mimeType: String?, size: Long, fileName: String?, time: Long) {
        val source = file ?: uri?.let {
            FileNameGenerator.writeFileToCacheDirectory(requireContext().contentResolver.openInputStream(it), fileName ?: "file")
        } ?: return
        buildFileMessage(source, mimeType, size, fileName ?: source.name, time)?.let { sendMessageToChat(chat, it) }
    }

    internal inner class ChatLoadTask {
        suspend fun execute(): SalesIQChat? = LiveChatUtil.getChatWithAnyId(chatId ?: conversationId)
    }

    internal class ChatMessageFetcher(
        private val content: String
    ) {
        suspend fun execute(): Message? = Message(messageType = Message.MessageType.Text, id = content, displayName = content)
    }

    internal class ChatMessageFetcherRetry(
        private val content: String
    ) {
        suspend fun execute(): Message? = Message(messageType = Message.MessageType.Text, id = content, displayName = content)
    }

    internal inner class FormSendLambda(
        private val sendOnly: Boolean,
        private val message: Ref.ObjectRef<Message>,
        private val chat: SalesIQChat
    ) : () -> Unit {
        override fun invoke() {
            // Nothing happens when there is no current form message.
            if (chatViewModel.currentFormMessage != null) {
                // isAllFormMessagesReceived picks between starting the chat directly and a form
                // flow first.
                if (chatViewModel.isAllFormMessagesReceived(this@ChatFragment.chat?.deptid)) {
                    if (sendOnly) {
                        // In send-only mode the message is added, blocking, before the chat
                        // starts.
                        chatViewModel.addMessageBlocking(message.element)
                    }
                    startConversation(chat)
                } else {
                    val formType = ChatContextProvider.currentChannel()?.formType
                    // A conversation form sends the message itself; any other or missing form type
                    // starts the form flow.
                    if (formType === Form.Type.Conversation) {
                        sendMessageToChat(chat, message.element)
                    } else {
                        refreshForm(chat.isTriggeredChat)
                    }
                }
            }
        }
    }

    internal inner class ErrorCallbackListener : ExportListener {
        override fun onSuccess() {}

        override fun onError(code: String?, httpCode: Int, message: String?) {
            // The error is shown from lifecycleScope, so it is tied to the fragment's lifecycle.
            lifecycleScope.launch {
                MobilistenUtil.showToast(
                    when (httpCode) {
                        ChatErrorCode.NO_ONLINE_USER_IN_DEPARTMENT.code -> getString(StringRes.FILE_UPLOAD_ERROR)
                        ChatErrorCode.CHAT_TRANSFER_ALREADY_IN_PROGRESS.code -> getString(StringRes.CONVERSATION_ALREADY_TRANSFERRED)
                        else -> getString(StringRes.OPERATING_FAILED)
                    },
                    0
                )
            }
        }

        override fun onComplete() {}
    }

    internal inner class DraftSendTask(
        private val function: ((Boolean) -> Unit)?,
        private val sent: Ref.BooleanRef,
        private val sendOnly: Boolean,
        private val departmentRef: Ref.ObjectRef<String?>,
        private val draftRef: Ref.ObjectRef<String?>
    ) {
        suspend fun execute() {
            // The callback always runs first with the sent flag, whatever branch follows.
            function?.invoke(sent.element)
            if (sent.element) {
                chat?.draft = ""
                // The draft is cleared before this check, so it is gone whether or not the form
                // message is added.
                if (sendOnly && chatViewModel.isAllFormMessagesReceived(chat?.deptid)
                    && StringUtils.isNotEmpty(chat?.departmentName) && chat?.departmentName?.isNotEmpty() == true
                ) {
                    createMessage(
                        chat,
                        departmentRef.element, ChatClock.now(), Message.MessageType.Text, Message.MessageStatus.Sending
                    )?.let {
                        chatViewModel.addMessageAsync(it, messageCount == 0)
                    }
                    // The department name is sent as the text once the form message is added
                    departmentRef.element = chat?.departmentName
                }
                // The conversation is synced before the input is cleared and the text is sent, so
                // the stored chat already has the empty draft.
                withContext(Dispatchers.IO) { chat?.let { a_2.syncConversation(it) } }
                chatViewHolder.editText.setText("")
                // Nothing is sent when departmentRef holds null; sendOnly picks sending now over
                // the normal send path.
                departmentRef.element?.let {
                    if (sendOnly) sendTextMessage(it, null) else sendMessage(it)
                }
            } else {
                // When nothing was sent the draft text is kept by passing it on, if it is not
                // null.
                draftRef.element?.let { chatViewModel.saveDraft(it) }
            }
        }
    }

    internal class MediaSaveTask(
        private val result: ActivityResult?,
        private val fragment: ChatFragment
    ) {
        suspend fun execute() {
            // Only a completed result with a non-empty CallState.uri is handled; any other result
            // is ignored without feedback.
            if (result != null && result.resultCode == Activity.RESULT_OK && StringUtils.isNotEmpty(CallState.uri)) {
                fragment.activity?.contentResolver?.notifyChange(CallState.uri, null)

                val attachment = withContext(Dispatchers.IO) {
                    FileNameGenerator.getFileFromDisk(FileNameGenerator.getFileNameFromUri(CallState.uri))
                }
                // The scan callback does nothing; the scan only makes the file visible to other
                // apps.
                MediaScannerConnection.scanFile(
                    fragment.context,
                    arrayOf(attachment?.absolutePath), null,
                    ::onScanCompleted
                )

                try {
                    val type = MobilistenUtil.FileHelper.getFileType(CallState.uri)
                    val time = ChatClock.now()
                    val atchName = attachment?.name
                    val size = Ref.LongRef()
                    val atchFile = Ref.ObjectRef<File?>()

                    // The file is processed and measured off the calling context; the Ref holders
                    // carry both results back out of the block.
                    withContext(Dispatchers.IO) {
                        atchFile.element = FileNameGenerator.checkImageDimension(
                            attachment,
                            FileNameGenerator.getFileName(atchName, time)
                        )
                        // A null result from checkImageDimension gives size 0, which passes the
                        // size check and reaches saveMedia with a null file.
                        size.element = atchFile.element?.length() ?: 0L
                    }

                    // Files at or above the size limit are discarded
                    if (size.element < 51200000) {
                        // A missing chat, status 7 and status 6 each show the same string through
                        // a different kind of message, and each ends sending and hides progress
                        // without saving.
                        if (fragment.chat == null) {
                            val msg = fragment.getString(StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB)
                            fragment.showAlert(msg, StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB)
                            fragment.finishSending()
                            fragment.hideProgress()
                        } else if (fragment.chat?.status == 7) {
                            fragment.showNotice(
                                fragment.getString(StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB),
                                StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB
                            )
                            fragment.finishSending()
                            fragment.hideProgress()
                        } else if (fragment.chat?.status == 6) {
                            val warnMsg = fragment.getString(StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB)
                            fragment.showWarning(warnMsg, StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB)
                            fragment.finishSending()
                            fragment.hideProgress()
                        } else {
                            // Progress is hidden before saveMedia is called, not after it.
                            fragment.hideProgress()
                            fragment.saveMedia(null, atchFile.element, type, size.element, atchName, time)
                        }
                    } else {
                        atchFile.element?.delete()
                        Toast.makeText(
                            ZohoLiveChat.getApplicationManager()?.application,
                            StringRes.ATTACHMENT_EXCEPTION_SIZE_ERROR,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    LiveChatUtil.log(e)
                }
            }
        }

        companion object {
            @JvmStatic
            fun onScanCompleted(path: String?, uri: Uri?) {}
        }
    }

    internal object AnonIdProvider : () -> String {
        override fun invoke(): String = LiveChatUtil.getAnnonID()
    }

    // The adapter position is stored next to the message it was captured for.
    data class MessageScrollData(val message: Message, val position: Int)

    /**
     * Bounded stack holding at most three entries. Pushing when full drops the oldest entry, and
     * popping an empty stack returns null.
     */
    class ScrollHistory() {
        private val scrollDataList by lazy { mutableListOf<MessageScrollData>() }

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

        private fun getHistory(): MutableList<MessageScrollData> {
            return scrollDataList
        }

        private fun getMaxSize(): Int {
            return 3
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

    private fun onRestartChatConfirmed(text: String?, dialog: DialogInterface, which: Int) {
        ViewUtils.hide(overlayView)
        // State is reset before anything is sent, so the resent text starts from a cleared chat.
        resetChatState()
        if (LiveChatUtil.isChatEnabled()) {
            val model = chatViewModel
            // While form messages are still outstanding for the chat's department, the text is
            // sent as a form message. The return keeps it from also going through sendMessage.
            if (!model.isAllFormMessagesReceived(chat?.deptid)) {
                handleNewChatRequest(text, null)
                return
            }
        }
        sendMessage(text.orEmpty())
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
        MessageTextBinder.setRecyclerViewWidth(chatViewHolder.chatRecyclerView.measuredWidth)
    }

    private fun onScrollToBottomClicked(view: View) {
        val manager = layoutManager
        // When the manager reports 0, the button is hidden and no scroll or history pop happens.
        if (manager != null && manager.findFirstCompletelyVisibleItemPosition() == 0) {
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
        scrollRecyclerView(recyclerView, 0)
    }

    private fun highlightMessageAt(position: Int) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so an
        // off-screen message is not highlighted.
        val holder = chatViewHolder.chatRecyclerView.findViewHolderForAdapterPosition(position)
        (holder as? BaseMessageHolder)?.highlight(position)
    }

    private fun onFileActivityResult(activityResult: ActivityResult) {
        lifecycleScope.launch { onActivityResult(activityResult) }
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
            setEditTextAndSelectEnd(editText, text)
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
            setEditTextAndSelectEnd(editText, text)
        }
    }

    /**
     * This handler is bound to the main looper, so onScheduledUpdate runs on the UI thread
     * whichever thread posts to it.
     */
    inner class UpdateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            onScheduledUpdate()
        }
    }

    // the file-upload card whose picker is open (the scroll target pendingMessage is another)
    private var fileUploadMessage: Message? = null

    fun onActivityResult(activityResult: ActivityResult) {
        val message = fileUploadMessage
        // Only a successful pick made for a pending file-upload widget message is handled; any
        // other result is ignored.
        if (activityResult.resultCode != Activity.RESULT_OK || message == null || message.messageType != Message.MessageType.WidgetFileUpload) return

        // Neither a multi-item clip nor a single URI means nothing was picked, so a failure toast
        // is shown and the method stops. This also keeps the data!! below from failing.
        activityResult.data?.clipData ?: activityResult.data?.data ?: let { MobilistenUtil.showToast(StringRes.file_selection_failed); return }

        val selectedItems =
        activityResult.data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOf(
                activityResult.data?.data!!
        )

        // A missing limit becomes -1. For example, limits 1 and 5 with 6 files picked give 6 !in
        // 1..5, which is not below the minimum, so the maximum dialog is shown.
        val minimumLimit = message.meta?.inputCard?.minimumLimit ?: -1
        val maximumLimit = message.meta?.inputCard?.maximumLimit ?: -1

        val range = minimumLimit..(if (maximumLimit < 0) Int.MAX_VALUE else maximumLimit)

        if (selectedItems.size !in range) {
            if (minimumLimit > selectedItems.size) {
                showCountDialog2(minimumLimit) { dialog: DialogInterface, which: Int -> retryOnConfirm(message, dialog, which) }
            } else {
                showCountDialog(maximumLimit) { dialog: DialogInterface, which: Int -> retryOnPositive(message, dialog, which) }
            }
        } else {
            // Each file gets its own index for its cached name and its message. With now() = 1000
            // and three files, they get 1000, 1001 and 1002. The index grows even for files that
            // fail.
            var index = ChatClock.now()
            val uploadedMessages = mutableListOf<Message>()
            val files = mutableListOf<File>()
            var success = true
            for (uri in selectedItems) {
                try {
                    val size: Long = getFileSize(uri!!)
                    // Files above 10 MB are rejected
                    if (size > 10485760L) {
                        showFileSizeLimitDialog(true) { dialog: DialogInterface?, which: Int ->
                            retryOnRunCatching(
                                    message,
                                    dialog,
                                    which
                            )
                        }
                        // A failure does not stop the loop. Later files are still copied to the
                        // cache, but the batch will not be sent.
                        success = false
                    } else if (uri.path != null) {
                        val inputStream = openInputStream(uri)
                        val fileNameFromUri = FileNameGenerator.getFileNameFromUri(uri)
                        val fileName = FileNameGenerator.getFileName(fileNameFromUri, index)

                        // A null result throws here and is caught below as a failed file.
                        val outputFile = FileNameGenerator.writeFileToCacheDirectory(inputStream, fileName)!!
                        files.add(outputFile)
                        val mimeType = context?.contentResolver?.getType(uri)

                        val uploadedFile = buildFileMessage(outputFile, mimeType, size, fileNameFromUri, index)
                        // A file that yields no message is left out without failing the batch.
                        if (uploadedFile != null) uploadedMessages.add(uploadedFile)
                    } else {
                        MobilistenUtil.showToast(StringRes.file_selection_failed)
                        success = false
                    }

                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                    success = false
                }
                index++
            }

            // The batch is all-or-nothing: one failed file means no message is sent.
            chat?.takeIf { success }?.let { chat ->
                if (StringUtils.isValid(chat.chid) && StringUtils.isValid(chat.visitorid) && StringUtils.isValid(chat.rchatid)) {
                    val uuIDs = uploadedMessages.map { m -> m.id }
                    // Every message carries the ids of the whole batch so they go out as one
                    // message. Messages without extras keep null extras.
                    chatViewModel.sendAllAsSingleMessage(chat.convID, chat.chid, chat.visitorid!!, uploadedMessages.map { it.copy(extras = it.extras?.copy(chainedMessageIds = uuIDs)) })


                }
            }
        }
    }

    fun hideChatViews(force: Boolean = false) {
        // This runs only while a form is pending, unless forced.
        if (!formPending && !force) return
        chatViewHolder.inputLayout().visibility = View.GONE
        chatViewHolder.inputActionsLayout().visibility = View.GONE
        // The watcher and editor listener are detached so keystrokes no longer reach this fragment
        // while input is hidden.
        chatViewHolder.messageEditText().removeTextChangedListener(this)
        chatViewHolder.messageEditText().setOnEditorActionListener(null)
        LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText())
    }

    private fun onAudioPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            return
        }
        // If a rationale can still be shown, a toast is enough. Otherwise the user is sent to the
        // settings dialog. Both permissions use request code 305.
        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            MobilistenUtil.showToast(StringRes.audio_permission_denied)
        } else {
            PermissionUtil.showSettingsDialog(
                    activity,
                    305,
                    resources.getString(StringRes.audio_permission_settings)
            )
        }
    }

    private fun onCameraPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            launchCamera()
            return
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            MobilistenUtil.showToast(StringRes.camera_permission_denied)
        } else {
            PermissionUtil.showSettingsDialog(
                    activity,
                    305,
                    resources.getString(StringRes.camera_permission_settings)
            )
        }
    }

    private fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus && layoutManager != null) {
            scrollToBottom()
        }
    }

    private fun onInputClicked(v: View?) {
        if (layoutManager != null) {
            scrollToBottom()
        }
    }

    private fun updateMeasuredWidth() {
        // The width is set on MessageTextBinder itself, not on this adapter, and then every row is
        // rebound to use it.
        MessageTextBinder.setRecyclerViewWidth(chatViewHolder.messageListView().measuredWidth)
        adapter?.notifyDataSetChanged()
    }

    private fun onOptionSelected(dialogAdapter: OptionsDialogAdapter, position: Int) {
        val option = dialogAdapter.getItem(position)
        if (option.id == IdRes.action_close_chat) {
            // A second close request while one is running finishes the pending close instead of
            // starting another.
            if (ChatCloseState.isClosing) {
                ChatNavigator.finishPendingClose()
            } else {
                // The flag is set before navigating so a repeated tap takes the branch above.
                ChatCloseState.isClosing = true
                ChatSessionManager.onChatClosed(chat?.chid)
                if (StringUtils.isValid(activity)) {
                    ChatNavigator.closeChat(requireActivity())
                    LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", chat)
                }
            }
        } else if (option.id == IdRes.action_camera) {
            launchCamera()
        } else if (option.id == IdRes.action_gallery) {
            openGallery()
        }
        // The options dialog is dismissed whatever was chosen.
        dialog?.dismiss()
    }

    private fun onReconnectClicked(view: View?) {
        // When offline the click does nothing and the reconnect bar stays visible.
        if (NetworkMonitor.connectionState() == NetworkMonitor.ConnectionState.CONNECTED) {
            ConnectionManager.connect()
            DepartmentChatTask(chat?.visitorid, chat?.deptid, chat?.chid, ErrorCallbackListener()).execute()
            chatViewHolder.reconnectLayout().visibility = View.GONE
        }
    }

    fun confirmDepartmentTransfer(dept: Channel.Department, dialog: DialogInterface, which: Int) {
        // The dialog view and chat state are reset before the new department is selected.
        ViewUtil.reset(dialogView)
        resetChatViewState()
        changeDepartment(dept)
    }

    private fun onEmailConfirmed(emailEditText: EditText, dialog: DialogInterface, which: Int) {
        LiveChatUtil.hideKeyboard(emailEditText)
        val s = emailEditText.text.toString()
        if (s.trim().length > 0 && Patterns.EMAIL_ADDRESS.matcher(s.trim()).find()) {
            AlertDialogHelper.show(
                    context,
                    message = getString(StringRes.transcript_email_confirmation, s),
                    positiveButtonText = getString(StringRes.transcript_email_send),
                    positiveButtonListener = { dialogInterface: DialogInterface, i: Int ->
                        sendEmailTranscript(
                                s,
                                dialogInterface,
                                i
                        )
                    },
                    negativeButtonText = getString(StringRes.transcript_email_change),
                    negativeButtonListener = { dialog1: DialogInterface, which1: Int -> onEmailDialogDismissed(dialog1, which1) }
            )
        } else {
            Toast.makeText(context, StringRes.invalid_email, Toast.LENGTH_SHORT).show()
        }
    }

    private fun sendEmailTranscript(s: String, dialogInterface: DialogInterface, which: Int) {
        val list = arrayListOf(s)
        EmailExportTask(chat?.chid, chat?.visitorid, list, ErrorCallbackListener()).start()
    }

    /**
     * Choosing "change" reopens the email entry dialog.
     */
    private fun onEmailDialogDismissed(dialog1: DialogInterface?, which1: Int) {
        showEmailDialog()
    }

    private fun getMimeTypes(types: List<String>?): Array<String> {
        val typeList = mutableListOf<String>()

        // Types must not be null. Extensions with no known MIME type are skipped, so the result
        // may be empty.
        for (type in types!!) {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type)
            if (mimeType != null) {
                typeList.add(mimeType)
            }
        }

        return typeList.toTypedArray()
    }

    /**
     * Each retry dismisses the dialog and reopens the picker for the same upload message.
     */
    private fun retryOnRunCatching(message: Message, dialog1: DialogInterface?, which1: Int) {
        dialog1?.dismiss()
        onFileUploadRequested(message)

    }

    private fun retryOnConfirm(message: Message, dialog1: DialogInterface, which1: Int) {
        dialog1.dismiss()
        onFileUploadRequested(message)
    }

    private fun retryOnPositive(message: Message, dialog1: DialogInterface, which1: Int) {
        dialog1.dismiss()
        onFileUploadRequested(message)
    }

    // Applies the department picked from the department list to the current chat
    private fun onDepartmentItemClick(
        deptListView: ListView,
        isExistingChat: Boolean,
        respondedMessage: Message.RespondedMessage?,
        departmentDialog: AlertDialog?,
        position: Int
    ) {
        val department = deptListView.getItemAtPosition(position) as Channel.Department
        chat?.deptid = department.id
        chat?.departmentName = department.name
        // Only a new chat or one with status 6 is synced here; status 6 is moved to 5 first.
        if (!isExistingChat || chat?.status == 6) {
            if (chat?.status == 6) {
                chat?.status = 5
            }
            a_2.syncConversation(chat)
        }
        // A null isOnline counts as offline, since only true is passed on as online.
        sendQuestionMessage(
            chat,
            chat?.question,
            LiveChatUtil.getChatConsentConfig(),
            department.isOnline == true,
            respondedMessage
        )
        departmentDialog?.dismiss()
    }

    private fun onEmailDialogShown(emailDialog: AlertDialog, linearLayout: LinearLayout, emailEditText: EditText) {
        emailDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(ColorUtils.getColor(context, AttrIds.positiveButtonColor))
        // Focus and keyboard are deferred by 80 ms instead of being requested from inside the show
        // callback.
        linearLayout.postDelayed({ focusAndShowKeyboard(emailEditText) }, 80L)
    }

    private fun focusAndShowKeyboard(emailEditText: EditText) {
        emailEditText.requestFocus()
        emailEditText.performClick()
        LiveChatUtil.showKeyboard(emailEditText)
    }

    // Restores the typed question and drops the chat unless it has status 5 or 6
    private fun onChatDialogDismissed() {
        if (dialogView == null) {
            setEditTextAndSelectEnd(chatViewHolder.msgEditText, chat?.question)
        }
        // Any chat whose status is neither 5 nor 6 has its row with a matching CHATID deleted and
        // the reference cleared. Chats with status 5 or 6 are kept and only lose their question.
        if (chat?.status != 6 && chat?.status != 5) {
            refreshInputBar(false)
            activity?.contentResolver?.let { contentResolver ->
                contentResolver.delete(SalesIQContract.Conversations.CONTENT_URI, "CHATID=?", arrayOf(chat?.chid))
            }
            chat = null
            return
        }
        chat?.question = ""
    }

    private fun onStartChatConfirmed(
        question: Message,
        salesIQChat: SalesIQChat,
        selectedChat: SalesIQChat?,
        ignoreWaitingTime: Boolean
    ) {
        hideKeyboardAndInput()
        // The second argument is true only when position 0 is the last visible item.
        chatViewModel.addMessageAsync(question, findLastVisiblePosition() == 0)
        a_2.syncConversation(salesIQChat)
        if (selectedChat != null) {
            // With a positive waiting time that isn't ignored, the chat is reloaded in a
            // lifecycle-bound coroutine; otherwise the message goes out at once. With no selected
            // chat, only the sync and queue update run.
            if (!ignoreWaitingTime && LiveChatUtil.getChatWaitingTime().toLongSafely() > 0L) {
                lifecycleScope.launch {
                    reloadChat(selectedChat)
                }
            } else {
                sendWithConsent(selectedChat, question, false)
            }
        }
        updateQueueLayout()
    }

    private fun onStartChatCancelClick(question: String?, dialogInterface: DialogInterface) {
        arguments?.remove("is_from_start_chat")
        dialogInterface.dismiss()
        // The question goes back into the input only when no dialog view is shown; otherwise the
        // input bar is refreshed.
        if (dialogView == null) {
            setEditTextAndSelectEnd(chatViewHolder.msgEditText, question)
            return
        }
        refreshInputBar(false)
    }

    // Closes the edit or reply preview and restores the original text of an edited message
    private fun onEditReplyCancelClick(holder: ChatViewHolder) {
        holder.inputContainer.elevation = 0f
        updateAdvertiseBadge()
        applyFontScale(0f)
        holder.dividerView.visibility = View.VISIBLE
        // Original text is restored only while a message is being edited, with the cursor at its
        // end.
        if (chatViewModel.currentEditMessage.value != null) {
            val msgEditText = chatViewHolder.msgEditText
            msgEditText.setText(chatViewModel.originalMessageContent.value.toString())
            msgEditText.setSelection(msgEditText.length())
        }
        // The reset comes after the original text has been read from the view model.
        chatViewModel.resetMessageActionState()
    }

    private fun onStartChatDialogDismissed(question: String?) {
        if (dialogView == null) {
            setEditTextAndSelectEnd(chatViewHolder.msgEditText, question)
        }
    }

    private fun onChatFragmentResult(requestKey: String, bundle: Bundle) {
        // Joining a proactive chat wins over any chid in the same bundle. A bundle with neither
        // does nothing.
        if (bundle.getBoolean("join_proactive_chat")) {
            loadChat()
            return
        }
        val chid = bundle.getString("chid")
        if (chid != null) {
            // The acknowledgement key is stored before loadChat runs.
            acknowledgementKey = bundle.getString("acknowledgement_key")
            chatId = chid
            loadChat()
        }
    }

    private fun onEditReplyHeightAnimated(
        layout: ConstraintLayout,
        targetHeight: Int,
        expandedHeight: Int,
        holder: ChatViewHolder,
        animator: ValueAnimator
    ) {
        val height = animator.animatedValue as Int
        val layoutParams = layout.layoutParams
        layoutParams.height = height
        layout.layoutParams = layoutParams
        // While collapsing to 0, the list is scrolled to the bottom on every animation frame.
        if (targetHeight == 0) {
            scrollToBottom()
        }
        if (getBottomBias() == 0f && expandedHeight != layout.measuredHeight) {
            applyFontScale(0.1f)
            ViewStyler.hide(holder.dividerView)
        }
    }

    // Shows a local file, card image or blurred thumbnail of the message being edited or replied to
    private fun loadEditReplyPreview(message: Message?, holder: ChatViewHolder) {
        // Preview source is picked in order: local file, display card image, card data image, then
        // the blurred thumbnail. File.length() is 0 for a missing or empty file, so such a file
        // falls through to the card images.
        val image: Any? = message?.extras?.localFilePath?.let { File(it) }?.takeIf { it.length() > 0L }
            ?: message?.meta?.displayCard?.image
            ?: message?.meta?.cardData?.value?.image
        if (image != null) {
            loadImage(
                holder.editOrReplyAttachmentPreviewImageView,
                image,
                requestListener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        ViewStyler.show(holder.editOrReplyAttachmentPreviewImageView)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        ViewStyler.hide(holder.editOrReplyAttachmentPreviewImageView)
                        return true
                    }
                },
                placeholder = null
            )
            return
        }
        // The blurred thumbnail is a Base64 string decoded into a bitmap; with no image at all the
        // preview is hidden.
        if (StringUtils.isNotNullOrEmpty(message?.attachment?.blurImage)) {
            val bytes = Base64.decode(message?.attachment?.blurImage, Base64.DEFAULT)
            val bitmapReference: Reference<Bitmap> = WeakReference(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            holder.editOrReplyAttachmentPreviewImageView.setImageBitmap(bitmapReference.get())
            ViewStyler.show(holder.editOrReplyAttachmentPreviewImageView)
            return
        }
        ViewStyler.hide(holder.editOrReplyAttachmentPreviewImageView)
    }

    private fun onReloadChatClick(selectedChat: SalesIQChat?) {
        selectedChat?.let { reloadChat(it) }
    }

    private fun onEndChatClick(selectedChat: SalesIQChat?, dialogInterface: DialogInterface) {
        selectedChat?.status = 7
        selectedChat?.question = ""
        a_2.syncConversation(chat)
        dialogInterface.dismiss()
    }

    private fun onSendQuestionClick(respondedMessage: Message.RespondedMessage?, message: String) {
        hideKeyboardAndInput()
        if (respondedMessage != null) {
            sendNewQuestion(message, respondedMessage)
        } else {
            sendQuestion(message)
        }
        updateQueueLayout()
    }

    // Shows an alert for an invalid conversation and finishes the activity once it is closed
    private fun showConversationError(errorCode: Int) {
        val title: String
        val message: String
        if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
            title = getString(StringRes.invalidConversationTitle)
            message = getString(StringRes.invalidConversationMessage)
            chat?.status = 4
        } else {
            title = ""
            message = ""
        }
        // Only INVALID_CONVERSATION_ID gives a title and message; every other code leaves both
        // empty and shows nothing.
        if (title.isNotEmpty() && message.isNotEmpty()) {
            if (StringUtils.isNotNull(view)) {
                LiveChatUtil.hideKeyboard(view)
            }
            // Both the button and dismissing the alert finish the activity.
            showAlert(title, message, { _, _ -> activity?.finish() }, { activity?.finish() })
        }
    }

    private fun onOfflineDialogDismissed() {
        onActivityResult(305, 0, null)
    }

    private fun onConfirmChatClick(selectedChat: SalesIQChat?, message: Message?, isNewChat: Boolean) {
        ViewStyler.hide(dialogView)
        hideKeyboardAndInput()
        onChatSelected(selectedChat, message, isNewChat)
    }

    private fun collectMessageFlows() {
        // Each flow gets its own coroutine because collecting a StateFlow never completes.
        // collectLatest cancels unfinished handling when a newer value arrives.
        lifecycleScope.launch {
            chatViewModel.messagesStateFlow.collectLatest { messages ->
                onMessagesUpdated(messages)
            }
        }
        lifecycleScope.launch {
            chatViewModel.messagesSyncDataStateFlow.collectLatest { syncData ->
                onMessagesSyncDataChanged(syncData)
            }
        }
        lifecycleScope.launch {
            chatViewModel.messageDataTransferProgressStateFlow.collectLatest { progress ->
                onMessageDataTransferProgressChanged(progress)
            }
        }
        observeMessageStates()
    }

    // Hides the keyboard when the editor reports "done" or the enter key is pressed
    private fun onMessageEditorAction(view: TextView?, actionId: Int, event: KeyEvent): Boolean {
        // && binds tighter than ||, so the key event is checked only when the action is not DONE.
        if (actionId == EditorInfo.IME_ACTION_DONE || event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            manager?.hideSoftInputFromWindow(chatViewHolder.msgEditText.windowToken, 0)
        }
        // Returning false leaves the event unconsumed, so default handling still runs after the
        // keyboard is hidden.
        return false
    }

    private fun onMessagesUpdated(messages: List<Message>) {
        // This must be read before firstMessage is overwritten below; it is true only while no
        // non-empty list has been handled yet.
        val isFirstLoad = firstMessage == null
        firstMessage = messages.firstOrNull()
        refreshForm(isFirstLoad)
        renderMessages(messages)
        markLastMessageRead()
        // The pending message is not cleared here, so every update scrolls back to it until it is
        // reset elsewhere.
        if (pendingMessage != null) {
            scrollToMessage(pendingMessage!!, false)
        }
        // Opens the keyboard only when the flag is true, then removes it so later updates do not
        // reopen it.
        arguments?.getBoolean("should_open_keyboard")?.takeIf { it }?.let {
            requestMessageInputFocus()
            arguments?.remove("should_open_keyboard")
        }
        // Captured after rendering, so during this call it still holds the first message of the
        // previous list.
        firstMessageSnapshot = messages.firstOrNull()
    }

    private fun scrollToBottomIfNeeded(shouldScroll: Boolean) {
        if (shouldScroll) {
            scrollToBottom()
        }
    }

    private fun updateScrollButtonVisibility() {
        // The button shows only while the newest message (position 0 of the reversed list) is out
        // of view.
        if (findLastVisiblePosition() > 0) {
            chatViewHolder.getScrollToBottomButton().show()
        } else {
            chatViewHolder.getScrollToBottomButton().hide()
        }
    }

    private fun setOverlayVisible(visible: Boolean) {
        overlayView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun onScheduledUpdate() {
        refreshMessages()
    }

    private fun onMessagesSyncDataChanged(syncData: ChatViewModel.MessagesSyncData) {
        // The load-more and more-at-bottom rows follow the sync state, so the list is drawn again.
        loadingMore = false
        renderMessages(chatViewModel.messagesStateFlow.value)
    }

    private fun onMessageDataTransferProgressChanged(progress: Map<String, Int>) {
        // The rows of messages whose upload or download moved on are bound again.
        val binder = adapter ?: return
        for (position in 0 until binder.itemCount) {
            if (binder.getItem(position)?.id in progress.keys) {
                binder.notifyItemChanged(position)
            }
        }
    }

    /**
     * Starts the waiting countdown of the chat [chatId] (the one on screen) from now, lasting the
     * channel's waiting time; the start is stored with the chat.
     */
    private fun startWaitingTimer(chatId: String?) {
        val currentChat = chat?.takeIf { it.chid == chatId } ?: return
        if (currentChat.waitingTimerStartTime <= 0L) {
            currentChat.waitingTimerStartTime = ChatClock.now()
            ConversationSyncProvider.syncConversation(currentChat)
        }
        startCountdown(currentChat.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime().toLongSafely())
    }

    private fun showConnectionError() {
        MobilistenUtil.showToast(StringRes.noNetworkMessage)
    }

    /** The chat is being reopened: the loading view shows until its messages arrive. */
    private fun showReopeningState() {
        chatViewHolder.loadingView.visibility = View.VISIBLE
    }

    private fun prepareInput() {
        refreshInputBar(false)
    }

    /** Brings the input bar and the status line back in line with the chat. */
    fun refreshChatState() {
        refreshInputBar(false)
        updateStatusMessage()
    }

    /** Scrolls to the oldest unread message (unread ones are the newest, from position 0). */
    private fun scrollToUnreadMessage() {
        scrollRecyclerView(chatViewHolder.chatRecyclerView, (unreadCount - 1).coerceAtLeast(0), shouldEagerlyLoad = true)
    }

    /** Lets the visitor pick images or videos from the gallery; the pick comes back to onFormResult. */
    private fun openGallery() {
        attachmentLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            addCategory(Intent.CATEGORY_OPENABLE)
        })
    }

    private fun buildSlideAnimation(): Animation =
        AnimationUtils.loadAnimation(requireContext(), android.R.anim.slide_in_left)

    /** A message of [messageType] with [text] for [chat], to be sent; null without a chat. */
    private fun buildMessage(
        chat: SalesIQChat?,
        text: String?,
        time: Long = ConnectionManager.getServerTime(),
        messageType: Message.MessageType
    ): Message? = createMessage(chat, text, time, messageType, Message.MessageStatus.Sending)

    /** An agreement to the chat consent is stored and starts the chat with [question]. */
    private fun onConsentResult(question: String?, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (which == DialogInterface.BUTTON_POSITIVE) {
            saveGdprConsent()
            handleNewChatRequest(question, null)
        }
    }

    private fun onSendMaskedMessageClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(LiveChatUtil.getMaskedMessage(enteredTextMessage))
    }

    private fun clearPendingInput() {
        avatarView?.clipBounds = null
        AppStyle.setChatWindowOpen(true)
        AppStyle.getChatWindowListener()?.onChatWindowVisibilityChanged(true)

        lifecycleScope.launch {
            updateQueueLayout()
            refreshMessages()
            withContext(Dispatchers.IO) {
                LoadMoreHistoryUseCase(this@ChatFragment).markMessageAsTranscriptSynced()
            }
            AppStyle.setChatLoading(false)
            if (chat?.status != 4) {
                // Falls back to chatId, then to a placeholder, when no chat object is loaded.
                val chatIdForStart = if (StringUtils.isNotNull(chat))
                    chat?.chid
                else
                    chatId ?: "temp_chid"
                AppStyle.setActiveChat(true, chatIdForStart)
            }
            // Everything below needs a chat; without one the coroutine stops after marking the
            // chat active.
            val currentChat = chat ?: return@launch
            withContext(Dispatchers.IO) {
                UnreadClearJob(
                    this@ChatFragment,
                    currentChat
                ).execute()
            }
            if (currentChat.status == 2) {
                startResponseTimer(
                    currentChat.timerStartTime,
                    currentChat.timerEndTime.toInt()
                )
            }
            // The queue view takes priority. The waiting countdown starts only for status 1 or 5,
            // and only when both the start time and the limit are positive.
            if (currentChat.status == 1 || currentChat.status == 5 || currentChat.status == 2
            ) {
                if (currentChat.canShowQueue()) {
                    // The second value is queuePosition times queueEndTime, e.g. position 3 and 20
                    // give 60.
                    startCountDown(
                        currentChat.queueStartTime,
                        LiveChatUtil.getInteger(
                            (currentChat.queuePosition) * currentChat.queueEndTime
                        )
                    )
                } else if (currentChat.status != 2) {
                    val chatWaitingTimeLimit = LiveChatUtil.getChatWaitingTime().toLongSafely()
                    if (currentChat.waitingTimerStartTime > 0 && chatWaitingTimeLimit > 0) {
                        startCountdown(
                            currentChat.waitingTimerStartTime,
                            chatWaitingTimeLimit
                        )
                    }
                }
            }
            // The saved draft is restored only when no reply or edit is in progress, so it never
            // replaces that text.
            if (StringUtils.isNotNull(currentChat.draft) && currentChat.draft.orEmpty().isNotEmpty() && chatViewModel.replyMessageUId.value.isNullOrEmpty() && chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                val editText = chatViewHolder.msgEditText
                setEditTextAndSelectEnd(editText, currentChat.draft)
            }
            refreshChatState()
        }
    }

    private fun onSendOriginalMessageClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(enteredTextMessage)
    }

    private fun onCloseChatConfirmed(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        activity?.onBackPressed()
    }

    private fun onSendMessageConfirmed(
        respondedMessage: Message.RespondedMessage?,
        message: String,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        hideKeyboardAndInput()
        if (respondedMessage != null) {
            sendTextMessage(message, respondedMessage)
        } else {
            sendMessage(message)
        }
        updateQueueLayout()
    }

    private fun onDraftDialogDismissed(
        message: String,
        dialogInterface: DialogInterface
    ) {
        // The text is put back only while no dialog view is held.
        if (dialogView==null) {
            val editTextMessage = chatViewHolder.msgEditText
            setEditTextAndSelectEnd(editTextMessage, message)
        }
    }

    private fun onSendMaskedQuestionClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(LiveChatUtil.getMaskedMessage(enteredTextMessage))
    }

    private fun requestMessageInputFocus() {
        chatViewHolder.msgEditText.requestFocus()
        // Focus is requested first so showSoftInput has a focused target. The window mode keeps
        // the keyboard shown.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(chatViewHolder.msgEditText, 0)
    }

    private fun onSendOriginalQuestionClicked(enteredTextMessage: String, dialogInterface: DialogInterface, which: Int) {
        chatViewHolder.msgEditText.setText("")
        sendNewQuestion(enteredTextMessage)
    }

    private fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (isKeyboardVisible()) {
            scrollToBottom()
            registerLayoutListener()
            val rootView = getRootView()
            // The listener removes itself once the keyboard is seen, so the scroll and layout
            // listener registration happen only once.
            ViewCompat.setOnApplyWindowInsetsListener(rootView!!, null)
        }
        // Insets are always passed on so the default handling still applies.
        return ViewCompat.onApplyWindowInsets(view, insets)
    }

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

    fun onRecyclerLayout() {
        LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
        // Unread messages take priority over scrolling to the bottom; either way the first load is
        // marked done.
        if (unreadCount != 0) {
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

    fun onFormResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an OK result starts the upload, and it runs on the Dispatchers.IO context.
            lifecycleScope.launch(Dispatchers.IO) {
                AttachmentUploadTask(result, this@ChatFragment).run()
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
        return (holder.getContentView().layoutParams as ConstraintLayout.LayoutParams).verticalBias
    }

    suspend fun resumeChatLoad() {
        // All three handlers are recreated on every call.
        uiHandler = DraftSaveHandler()
        // The draft check starts with the screen (it reschedules itself every 3 s until onPause).
        uiHandler?.sendEmptyMessage(0)
        messageHandler = TimerHandler()
        handler = MainThreadHandler()

        val vh = chatViewHolder
        // The shadow is hidden only in the DARK theme, and only when a header view exists.
        vh.getHeaderView()?.let { _ ->
            if (ColorUtils.getThemeName(vh.getContainerView().context)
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
                    val messages = chatViewModel.messagesStateFlow.value
                    val isDraftHasFormMessage =
                        messages?.firstOrNull()?.meta?.isFormMessage == true
                    // A draft whose first message is a form message is loaded into the
                    // conversation.
                    if (isDraftHasFormMessage) {
                        chatViewModel.loadDraftIntoConversationAsync()
                    }
                }

                val question = chatViewModel.getQuestion(chat!!.chid)
                // Only a chat without a visitor id, with a valid question that has not failed,
                // resends its stored question.
                if (chat?.visitorid == null && StringUtils.isValid(question) && question!!.status != Message.MessageStatus.Failure) {
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val department: Channel.Department? =
                            DepartmentHelper.getDepartment(chat?.deptid)
                        // With an offline department and a positive waiting time, the waiting
                        // timer starts and nothing is sent now.
                        if (department?.isOnline == false && (LiveChatUtil.getChatWaitingTime().toLongSafely() > 0L)) {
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
                                startConversation(
                                    chat!!
                                )
                            } else {
                                sendWithConsent(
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
                                sendWithConsent(chat, question, false)
                            }
                        }
                    }
                } else if (arguments?.getString("question") == null) {
                    if (chat != null && chat!!.visitorid == null) {
                        initQuestionInput()
                    }
                } else if (SocketState.isConnected() || ConnectionAwaiter.awaitConnection()) {
                    if (chat?.chid != null) {
                        val message = buildMessage(
                            chat,
                            requireArguments().getString("question"),
                            messageType = Message.MessageType.Question
                        )
                        sendWithConsent(chat, message, true)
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
                    ensureGdprConsent(chat, LiveChatUtil.getChatConsentConfig())
                } else if (chat?.status == 2) {
                    // The socket connection is started if needed, but the join call needs both
                    // chid and a valid visitor id.
                    if (SocketState.isConnected().not()) {
                        ConnectionManager.connect()
                    }
                    if (chat?.chid != null && StringUtils.isValid(chat?.visitorid)) {
                        chatViewModel.join(
                            chat?.chid!!,
                            chat?.visitorid!!
                        )
                    }
                } else if (chat?.status == 4) {
                    chat?.chid?.let { chatViewModel.deleteFeedbackCardsIfExpired(it) }
                }
            }

            // Reopens a closed chat when the caller asked for it
            if ((chat?.status == 4 || chat?.status == 3) &&
                arguments?.getBoolean("should_reopen_chat", false) == true
            ) {
                chatViewModel.setChatOpeningApiInProgress(true)
                initQuestionInput()
                // Attender details are blanked before reopening.
                chat?.attenderName = ""
                chat?.attenderEmail = ""
                chat?.attenderId = ""
                chat?.attenderImgKey = ""
                val reopenQuestion = buildMessage(
                    chat,
                    arguments?.getString("question"),
                    ConnectionManager.getServerTime(),
                    Message.MessageType.ReopenQuestion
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
                        withContext(Dispatchers.IO) {
                            ConversationSyncProvider.syncConversation(chat)
                        }
                        chatViewModel.addMessageAsync(
                            reopenQuestion,
                            unreadCount == 0
                        ) { scrollToBottom() }
                    }
                } else {
                    // The opening flag set above is cleared here, so it does not stay set after a
                    // connection failure.
                    chatViewModel.setChatOpeningApiInProgress(false)
                    showConnectionError()
                }
            }
        } else {
            vh.getStatusView().visibility = View.GONE
            val question = initQuestionInput()
            prepareInput()
            // With no valid chat, a chat starts only when both the loaded question and the
            // question argument are valid.
            if (StringUtils.isValid(question) &&
                StringUtils.isValid(arguments?.getString("question", null))
            ) {
                if (SocketState.isConnected() || ConnectionAwaiter.awaitConnection()) {
                    if (LiveChatUtil.requireChatGDPRConsent()) {
                        showChatConsentDialog(
                            question.orEmpty()
                        ) { dialog, which -> onConsentResult(question, dialog, which) }
                    } else {
                        // When the Chat module is enabled and not all form messages for the
                        // department have arrived, the form flow starts instead of a plain chat.
                        if (LiveChatUtil.isChatEnabled()) {
                            if (chatViewModel.isAllFormMessagesReceived(
                                    chat?.deptid
                                ).not()
                            ) {
                                handleNewChatRequest(question, null)
                            } else {
                                handleNewChatRequest(
                                    question, null
                                )
                            }
                        } else {
                            handleNewChatRequest(
                                question, null
                            )
                        }
                    }
                } else {
                    showConnectionError()
                }
            }
        }
        if (StringUtils.isValid(chat)) {
            LiveChatUtil.setCurrentChatPKID(chat?.convID)
            LiveChatUtil.setCurrentChatID(chat?.chid)
        } else {
            // Without a valid chat, "temp_chid" is recorded as the current chat id, the same value
            // the branches above check for.
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
        ChatWindowState.setOpenedChat(chat?.chid ?: "temp_chid") // the window shows this chat until it pauses
    }

    fun scrollToBottom(recyclerView: RecyclerView) {
        LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to full bottom " + recyclerView.childCount)
        if (recyclerView.childCount > 0) {
            val view = recyclerView.getChildAt(0)
            val totalItemLength = view.height
            val firstItemVisiblePosition = recyclerView.height

            LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to full bottom $totalItemLength $firstItemVisiblePosition")
            val visibleRect = Rect()
            // The first child is taller than the list itself, so the offset also adds the part of
            // the window that the keyboard or the visible frame takes up.
            if (totalItemLength > firstItemVisiblePosition) {
                val rootView = activity?.window?.decorView?.rootView
                rootView?.getWindowVisibleDisplayFrame(visibleRect)
                val screenHeight = rootView?.height.orZero()
                // With the keyboard up, this is the height it covers (screen height minus the
                // visible bottom). Otherwise it is the visible bottom itself.
                val difference = if (isKeyboardVisible()) screenHeight - visibleRect.bottom else visibleRect.bottom
                val offset = totalItemLength - firstItemVisiblePosition + difference
                val layoutManager = recyclerView.layoutManager
                // With exactly one item, the scroll is posted so it runs after the pending layout
                // pass. A null layout manager or any other count scrolls at once.
                if (layoutManager == null || layoutManager.itemCount != 1) {
                    LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to full bottom(Item count more than 1)")
                    recyclerView.scrollBy(0, offset)
                } else {
                    recyclerView.post { scrollToFullBottomBy(recyclerView, offset) }
                }
            } else {
                view.getLocalVisibleRect(visibleRect)
                LiveChatUtil.log(
                    "ChatRecyclerView: " + "Scrolling to full bottom " + totalItemLength + " " + firstItemVisiblePosition + " " + visibleRect.bottom + " " + visibleRect.top
                )
                // Scrolls only by the part of the first child that is still hidden below the
                // visible rect.
                val offset = totalItemLength - visibleRect.bottom
                val layoutManager = recyclerView.layoutManager
                if (layoutManager == null || layoutManager.itemCount != 1) {
                    LiveChatUtil.log("ChatRecyclerView: " + "Scrolling to bottom(Item count more than 1)")
                    recyclerView.scrollBy(0, offset)
                } else {
                    recyclerView.post { scrollToBottomBy(recyclerView, offset) }
                }
            }
        }
    }

    fun onChatSelected(salesIQChat: SalesIQChat?, msg: Message?, showWelcome: Boolean) {
        dialogView?.gone()
        dialogView = null
        lifecycleScope.launch {
            // The input is cleared even when the chat turns out to be invalid and nothing else
            // runs.
            chatViewHolder.messageInput().setText("")
            if (salesIQChat == null || !salesIQChat.isValid()) return@launch

            var message = msg
            var hideInput = false

            val dept: Channel.Department? = DepartmentHelper.getDepartment(salesIQChat.deptid)

            if (message == null) message = chatViewModel.getFirstMessage(null, salesIQChat.chid)

            // An offline department with a positive waiting time skips all form and bind handling
            // below and takes the hideInput path.
            if (dept?.isOnline == false && LiveChatUtil.getChatWaitingTime().toLongSafely() > 0) {
                hideInput = true
            }

            if (!hideInput && message != null) {
                if (salesIQChat.deptid != null) {
                    val lastMessage = chatViewModel.getLastMessage(null, salesIQChat.chid)
                    // A chat whose last message failed is not bound, and its form context is left
                    // as it is.
                    if (lastMessage?.status != Message.MessageStatus.Failure) {
                        LiveChatUtil.setFormContextCompleted()
                        startConversation(salesIQChat)
                    }
                } else if (chatViewModel.currentFormMessage != null) {
                    if (showWelcome) {
                        chatViewModel.addMessage(message)
                    }
                    refreshForm(salesIQChat.isTriggeredChat)
                } else if (LiveChatUtil.isChatEnabled()) {
                    // Reads the stored chat, not the salesIQChat argument, for the triggered flag.
                    // The callback starts a new coroutine so the suspending calls can run.
                    LiveChatUtil.syncFormConfiguration(chat?.isTriggeredChat.orFalse()) {
                        lifecycleScope.launch {
                            if (showWelcome) {
                                message?.let { chatViewModel.addMessage(it) }
                            }
                            refreshForm(salesIQChat.isTriggeredChat)
                        }
                    }
                }
            }
            if (hideInput) {
                if (showWelcome && message != null) {
                    // The `!!` is needed because message is a var captured by the callback lambda,
                    // so the compiler cannot smart-cast it after the null check.
                    chatViewModel.addMessage(message!!)
                }
                LiveChatUtil.setFormContextCompleted()
                fetchVisitorName(salesIQChat.chid)
            }
        }
    }

    fun buildFileMessage(
        file: File,
        mimeType: String?,
        fileSize: Long,
        fileName: String?,
        sentTime: Long?
    ): Message? {
        val time = sentTime ?: ChatClock.now()
        val attachmentType: Message.MessageType
        var duration: String? = null
        var leng = -1L
        var dimension: Message.Attachment.Dimension? = null
        // Only images up to 51,200,000 bytes get dimensions. inJustDecodeBounds fills outWidth and
        // outHeight without allocating pixels.
        if (fileSize <= 51200000L && mimeType != null && mimeType.contains("image")) {
            val bitmapOptions = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
                inInputShareable = false
                inPurgeable = true
                inPreferredConfig = Bitmap.Config.ALPHA_8
                inDither = true
            }
            BitmapFactory.decodeFile(file.absolutePath, bitmapOptions)
            dimension = FileNameGenerator.getDimensions(bitmapOptions.outWidth, bitmapOptions.outHeight)
        }

        var videoError = false

        // Duration is read for both video and audio, and only when a usable context exists.
        if ((mimeType != null && (mimeType.contains("video")) || ((mimeType != null) && mimeType.contains("audio"))) && context.isValid()) {
            val mmr = MediaMetadataRetriever()
            kotlin.runCatching {
                mmr.setDataSource(context, Uri.fromFile(file))
            }.onFailure {
                LiveChatUtil.log(it)
                // A failed data source only downgrades video to File. Audio keeps its Audio type.
                videoError = true
            }
            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            mmr.release()
            //convert duration to minute:seconds
            leng = durationStr?.toLongOrNull() ?: -1L
            if (leng != -1L) {
                val elapsedSecs = leng / 1000
                val minutes = elapsedSecs / 60
                val seconds = elapsedSecs % 60
                val leadZeroMinute = if (minutes < 10) "0" else ""
                val leaderZeroSeconds = if (seconds < 10) "0" else ""
                duration = "$leadZeroMinute$minutes:$leaderZeroSeconds$seconds"
            } else {
                leng = -1
            }
        }

        // The checks run in order, so a mime type containing "image" is always treated as Image,
        // even if it also names video or audio.
        attachmentType = if (mimeType != null && (mimeType.contains("image"))) {
            Message.MessageType.Image
        } else if (mimeType != null && (mimeType.contains("video")) && !videoError) {
            Message.MessageType.Video
        } else if (mimeType != null && (mimeType.contains("audio"))) {
            Message.MessageType.Audio
        } else {
            Message.MessageType.File
        }
        // Returns null when createMessage yields no base message.
        val message = createMessage(chat, null, time, attachmentType)?.copy(
            attachment = Message.Attachment(
                contentType = mimeType,
                size = fileSize,
                fileName = fileName,
                localFilePath = file.absolutePath,
                dimensions = dimension,
                mimeType = mimeType
            ),
            extras = Message.Extras(
                file.absolutePath,
                file.name,
                fileSize,
                leng,
                duration,
                ExtrasType.Attachment
            )
        )

        return message
    }

    /**
     * Restarts the timer from the current time
     */
    fun resetInput() {
        lastTypingTime = System.currentTimeMillis()
        messageCount = 0
        isMessageLoaded = true
        chatViewHolder.timerView().setText("")
        // Sends message 0 to the timer handler after the state is reset.
        messageHandler?.sendEmptyMessage(0)
    }

    fun findLastVisiblePosition(): Int {
        // Falls back to m2() when i2() has no position. A null layout manager gives 0.
        val position = layoutManager?.findFirstCompletelyVisibleItemPosition()?.takeIf { it != RecyclerView.NO_POSITION }
            ?: layoutManager?.findFirstVisibleItemPosition()

        return position.orZero()
    }

    fun getVoiceViewModel(): MessageOperation = voiceViewModelLazy.value

    fun getInputHelper(): InputHelper = inputHelperLazy.value

    fun getScrollHistory() = scrollHistory

    fun isFeatureEnabled(): Boolean = featureEnabledLazy.value

    private suspend fun initChatAsync(
        id: String?,
        chatId: String?
    ) {
        // The layout is reversed, so adapter position 0 sits at the bottom of the list.
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, true).apply {
            stackFromEnd = true
        }
        // The input helper gets the recycler view only while the adapter asks for it and the chat
        // status is 2; otherwise it is detached with null.
        adapter = MessageTextBinder(emptyList(), chat, layoutManager!!.reverseLayout, this) { shouldAttach ->
            getInputHelper().setRecyclerView(
                if (shouldAttach && chat?.status == 2) {
                    chatViewHolder.chatRecyclerView
                } else {
                    null
                }
            )
        }

        // Held in a Ref so the layout listener keeps the last height between calls.
        val recyclerViewCurrentHeight = Ref.IntRef()
        recyclerViewCurrentHeight.element = chatViewHolder.chatRecyclerView.measuredHeight
        chatViewHolder.chatRecyclerView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onRecyclerViewLayoutChanged(recyclerViewCurrentHeight, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
        chatViewHolder.chatRecyclerView.post { updateAdapterWidth() }
        adapter?.setListener(this)
        adapter?.selectionListener = this

        chatViewHolder.chatRecyclerView.layoutManager = layoutManager
        chatViewHolder.chatRecyclerView.adapter = adapter
        chatViewHolder.chatRecyclerView.addOnScrollListener(scrollListener)

        // The chat lookup and transcript sync run off the main thread.
        withContext(Dispatchers.IO) {
            val finalChat = if (StringUtils.isNotNull(id)) {
                LiveChatUtil.getChatFromConvID(id)
            } else {
                LiveChatUtil.getChat(chatId)
            }
            chat = finalChat
            // Opened, the chat's messages are read (as loadChat's clearPendingInput does it).
            finalChat?.let { UnreadClearJob(this@ChatFragment, it).execute() }
            // Status 7 marks a journey chat, which is synced even without a visitor id.
            if (StringUtils.isNotNull(chat?.visitorid) || chat?.status == 7) {
                chatViewModel.syncMessagesTranscript(
                    convId = chat?.convID,
                    visitorId = chat?.visitorid,
                    chatId = chat!!.chid!!,
                    rChatId = chat?.rchatid,
                    isJourneyChat = chat?.status == 7,
                    type = SyncType.Bottom
                )
                // Set once a sync has been requested.
                hasPendingUpdate = true
            }
            if (chatViewModel.isActionEnabled(MessageAction.Reply)) {
                // Reply actions touch views, so they must switch back to the main thread.
                withContext(Dispatchers.Main) {
                    enableReplyActions()
                }
            }
        }
        // Runs after the IO block, once chat holds the loaded value or null.
        chat?.let { chatViewModel.setAndRefreshCurrentConversationData(it.convID, it.chid) }
        chatViewHolder.scrollToBottomView.setOnClickListener { v -> onScrollToBottomClicked(v) }
    }

    fun startVoiceRecording() {
        isRecording = true
        attachmentPending = true // released, it is sent (sendAudioFile)
        resetInput()

        // The timestamp makes each voice note file name distinct.
        duration = ChatClock.now()

        val attachmentFile = File(
            FileNameGenerator.getFileCache().directory,
            "Voice_note_" + duration + ".mp3"
        )

        // A failure to create the file is only logged and recording still goes ahead.
        if (!attachmentFile.exists()) {
            try {
                attachmentFile.createNewFile()
            } catch (e: IOException) {
                LiveChatUtil.log(e)
            }
        }
        attachmentUri = Uri.fromFile(attachmentFile)
        attachmentHandler =
            MessageHelper.create(chatViewHolder.voiceRecordView, activity)
        // The output path is set before prepare, and prepare runs before start.
        attachmentHandler?.setOutputFile(attachmentFile.absolutePath)
        attachmentHandler?.prepare()
        attachmentHandler?.setActive(true)
        attachmentHandler?.start()
    }

    fun scrollToBottom() {
        val firstPosition: Int? = layoutManager?.findFirstCompletelyVisibleItemPosition()
        val lastPosition: Int? = layoutManager?.findFirstVisibleItemPosition()
        layoutManager?.scrollToPosition(0)
        val lastPositionAfterScroll = layoutManager?.findFirstVisibleItemPosition()
        val firstPositionAfterScroll = layoutManager?.findFirstCompletelyVisibleItemPosition()
        isAtBottom = true
        LiveChatUtil.log("ChatRecyclerView: inside scrollToBottom $lastPositionAfterScroll $firstPositionAfterScroll $lastPosition $firstPosition")
        if (lastPosition == 0 && firstPosition != 0) {
            LiveChatUtil.log("ChatRecyclerView: scrolling to full bottom")
            scrollToBottom(chatViewHolder.chatRecyclerView)
        }
    }

    fun updateBottomState() {
        isAtBottom = findLastVisiblePosition() == 0
    }

    fun notifyIfAtBottom() {
        if (findLastVisiblePosition() == 0) {
            onScrolledToBottom()
        }
    }

    /** The visitor reached the newest message: the saved scroll positions are of no more use. */
    private fun onScrolledToBottom() {
        isAtBottom = true
        getScrollHistory().clear()
    }

    /** Lets the visitor swipe a message to reply to it. */
    private fun enableReplyActions() {
        swipeTouchHelper.attachToRecyclerView(chatViewHolder.chatRecyclerView)
    }

    /**
     * Only messages with what 0 are removed from the timer handler.
     */
    fun resetTimer() {
        recordingTime = 0L
        isMessageLoaded = false
        messageHandler?.removeMessages(0)
    }

    fun scrollToMessage(message: Message, shouldFetch: Boolean, offset: Int? = null) {
        val firstPosition = StringUtils.orZero(layoutManager?.findFirstCompletelyVisibleItemPosition())
        val lastPosition = StringUtils.orZero(layoutManager?.findLastCompletelyVisibleItemPosition())
        // The unique id is preferred and the numeric id is the fallback; both lookups return -1
        // when the message is not loaded.
        val messagePositionUID = if (StringUtils.isNotNullOrEmpty(message.uniqueID)) {
            chatViewModel.getMessagePositionUID(message.uniqueID)
        } else {
            chatViewModel.getMessagePositionById(message.id)
        }
        if (messagePositionUID != -1) {
            // The pending target is cleared once it has been found locally.
            if (pendingMessage?.id == message.id) {
                pendingMessage = null
            }
            // Both ends of the range count, so a message already on screen is only highlighted and
            // not scrolled to.
            if (messagePositionUID in firstPosition..lastPosition) {
                highlightMessageAt(messagePositionUID)
                return
            }
            scrollTargetPosition = messagePositionUID
            // With no offset given, the last argument is true.
            scrollRecyclerView(chatViewHolder.chatRecyclerView, messagePositionUID, offset, offset == null) {
                highlightMessageAt(messagePositionUID)
            }
            return
        }
        // The message is not loaded yet; fetch the transcript around it.
        if (shouldFetch) {
            ViewUtils.show(loadingView)
            chat?.chid?.let { chid ->
                chatViewModel.syncMessagesTranscript(
                    convId = chat?.convID,
                    visitorId = chat?.visitorid,
                    chatId = chid,
                    rChatId = chat?.rchatid,
                    messageUID = message.uniqueID,
                    type = SyncType.ScrollToMessage
                ) { isSynced ->
                    if (isSynced) {
                        pendingMessage = message
                        // The retry passes shouldFetch as false, so a message that is still
                        // missing after a sync never triggers another fetch.
                        scrollToMessage(message, false)
                    } else {
                        // The loading view is hidden only on failure here; on success the retried
                        // scroll runs instead.
                        ViewUtils.hide(loadingView)
                        MobilistenUtil.showToast(StringRes.messageNotFound)
                    }
                }
            }
        }
    }

    fun stopVoiceRecording() {
        // The timer is reset before the recorder is stopped and released.
        resetTimer()
        isRecording = false
        if (StringUtils.isNotNull(attachmentHandler)) {
            attachmentHandler?.stop()
            attachmentHandler?.release()
            // Nulling the helper makes a second stop call do nothing.
            attachmentHandler = null
        }
    }

    fun launchCamera() {
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val file = FileNameGenerator.getFileFromDisk("photo_${ChatClock.now()}.jpg")
                // Any file left with the same name is deleted so the camera writes to an empty
                // file.
                if (file.exists()) file.delete()
                file.createNewFile()

                val context = context
                // This is null when the fragment has no context.
                val photoUri =
                    context?.let { ctx ->
                        FileProvider.getUriForFile(
                            ctx,
                            ImageLoader.fileProviderAuthority(ctx),
                            file
                        )
                    }

                // Stored before the camera opens so the URI is set by the time a result comes
                // back.
                CallState.uri = photoUri

                mediaLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                })
            }.onFailure { t: Throwable ->
                LiveChatUtil.log(t)
                // A SecurityException without camera permission asks for the permission again;
                // if the permission is already granted it is only logged. Any other failure shows
                // a message.
                withContext(Dispatchers.Main) {
                    if (t is SecurityException) {
                        if (StringUtils.isNotNull(activity) && ContextCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.CAMERA
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            requestCameraPermission()
                        }
                    } else {
                        MobilistenUtil.showToast(StringRes.cameraLaunchFailed)
                    }
                }
            }
        }
    }

    override fun handleBack(): Boolean {
        lifecycleScope.launch {
            try {
                LiveChatUtil.removeCurrentChatPKID()
                LiveChatUtil.triggerChatListener(
                    "CHATVIEW_CLOSE", chat
                )
                // Update the badge count unless the chat is closed
                if (chat.isValid() && chat?.status != 4) {
                    var unreadCount = 0
                    // The unread count is computed on Dispatchers.Default, off the main thread.
                    // The badge is then updated back in lifecycleScope.
                    withContext(Dispatchers.Default) {
                        unreadCount = MessageUtils.getUnreadCount(chat?.chid)
                    }
                    LiveChatUtil.updateBadgeListener(unreadCount)
                }
                LiveChatUtil.hideKeyboard(view)
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
        LauncherUtil.removeLauncherViews()
        return false
    }

    fun sendAudioFile(): Boolean {
        // Read before stopVoiceRecording runs, so the send decision uses the pending state as it
        // was when this method was called.
        val audioPending: Boolean = attachmentPending
        stopVoiceRecording()
        // pageCount is messageCount / 10 with integer division, so voice notes go out only once
        // messageCount is at least 10. For example, 25 gives 2 and 9 gives 0.
        if (audioPending && pageCount >= 1) {
            // Status 4 is a closed chat. Nothing is sent, both states are reset, and true is
            // returned. Every other path returns false.
            if (chat.isValid() && chat?.status == 4) {
                resetChatViewState()
                resetInputState()
                return true
            }
            val file: File?
            if (attachmentUri?.path.isValid()) {
                file = attachmentUri?.path?.let { File(it) }
                MediaScannerConnection.scanFile(
                    activity, arrayOf<String?>(file?.absolutePath), null
                ) { s: String?, uri: Uri? -> onFileSelected(s, uri) }
            } else {
                file = null
            }
            val name =
                MobilistenUtil.FileHelper.getFileType(attachmentUri)
            val fileName = FileNameGenerator.getFileNameFromUri(attachmentUri).orEmpty()
            var length = fileName.length
            // The send name is the file name up to its first underscore, plus ".mp3". For example,
            // "rec_123.m4a" becomes "rec.mp3", while "voice.m4a" becomes "voice.m4a.mp3".
            val index = fileName.indexOf("_")
            if (index >= 0) {
                length = index
            }
            val substring = fileName.substring(0, length) + ".mp3"
            try {
                // The target sits in the recorded file's own directory. When there is no file
                // path, file2 is null and the reported size is 0.
                val file2 = if (file != null) File(
                    file.parentFile?.absolutePath + "/" + fileName) else null
                file2?.createNewFile()
                if (file2.isValid() && file != null && file.exists()) {
                    file.renameTo(file2!!)
                }
                sendFileMessage(
                    null, file2, name, (file2?.length() ?: 0L), substring, duration, true
                )
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            }
        }
        // This runs on every path except the closed-chat return, including after a logged
        // exception.
        resetInputState()
        resetChatViewState()
        return false
    }

    /** The recorded voice note is done with: nothing is pending and the input bar shows the send state again. */
    private fun resetInputState() {
        attachmentPending = false
        attachmentUri = null
        refreshInputBar(false)
    }

    /** The media scan of a sent voice note finished; the file is now visible to other apps. */
    private fun onFileSelected(path: String?, uri: Uri?) {
        LiveChatUtil.log("Voice note scanned: $path $uri")
    }

    /** The chat screen is on display (resumed and shown). */
    private fun onVisibleScreen(): Boolean = isResumed && isVisible

    /** The visitor leaves the ended chat for a new one: the screen starts empty, with the input shown again. */
    private fun resetFormState() {
        resetChat()
        refreshMessages()
    }

    fun validateInput(input: String?, isBlank: Boolean,callback: (Any) -> Unit) {
        // When there are no messages, this returns without ever calling the callback.
        val currentMessage = chatViewModel.messagesStateFlow.value?.firstOrNull() ?: return
        var result = true
        var error: String? = null

        // A null input is treated as valid. With no validation rule on the card, the result is
        // also true.
        if (input != null) {
            result = currentMessage.meta?.displayCard?.validation?.validate(input) ?: true
            error = currentMessage.meta?.displayCard?.validation?.error
        }

        // The callback runs in lifecycleScope, so it is skipped once the fragment's lifecycle is
        // destroyed.
        lifecycleScope.launch {
            callback(result)
        }
    }

    fun isKeyboardVisible(): Boolean {
        val view = getRootView()
        val insets = view?.let { ViewCompat.getRootWindowInsets(it) }
        return insets?.isVisible(
            WindowInsetsCompat.Type.ime()
        ).isTrue()
    }

    fun isInputBlank(): Boolean {
        // Trimming with it <= ' ' strips control characters as well as spaces.
        return this.chatViewHolder.messageEditText()
            .getText()
            .toString()
            .trim { it <= ' ' }
            .isEmpty()
    }

    fun sendContextMessage(text: String?, messageType: Message.MessageType?) {
        // Both the chat id and the text are required. Otherwise the failure is only logged.
        if (chat?.chid != null && text != null) {
            chatViewModel
                .sendContextMessage(chat?.chid!!, text, messageType, {
                    hideChatViews()
                }, {
                    refreshMessages()
            })
        } else {
            LiveChatUtil.log("Chat ID is null")
        }
    }

    fun hasMessages(): Boolean {
        // A null adapter counts as zero items.
        return (adapter?.itemCount ?: 0) > 0
    }

    fun sendMessageToChat(chat: SalesIQChat?, message: Message) {
        // If the chat id or visitor id is missing, nothing is sent and nothing is logged.
        if (chat?.chid.isValid() && chat?.visitorid.isValid()) {
            chatViewModel.sendMessage(
                chat!!.convID, chat.chid, chat.visitorid!!, message.content, message.messageType, message.id, message.attachment, message.extras, message.respondedMessage
            )
        }
    }

    fun sendTextMessage(text: String?, respondedMessage: Message.RespondedMessage?) {
        if (text.isValid()) {
            // The view scrolls to the bottom only when no existing message is being edited.
            if (chatViewModel.currentEditMessage.value == null) {
                scrollToBottom()
            }

            val messageTime = TimeUtil.getServerTime()
            var extras: Message.Meta? = null
            if (respondedMessage != null) {
                val gson = gson
                // The replied-to message is wrapped under "card_data" so it can be read back as
                // Message.Meta.
                val cardData = JsonObject()
                cardData.add("card_data", gson.toJsonTree(respondedMessage))
                extras = fromJsonSafely(gson, cardData, Message.Meta::class.java)
            }

            var message: Message? = MessageUtils.createMessage(
                this.chat, text, messageTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName()
            )
            message = message?.let { message ->
                message.copy(
                    meta = extras,
                    respondedMessage = respondedMessage,
                    textMetadata = text.getTextMetadata()
                )
            }
            // An edit is shown in the edited message's place (its ids, the new text).
            chatViewModel.currentEditMessage.value?.let { edited -> message = message?.copy(id = edited.id, uniqueID = edited.uniqueID, isEdited = true) }

            message?.let {
                // The message is shown locally before it is sent.
                chatViewModel.addMessageAsync(it, this.findLastVisiblePosition() == 0)
            }
            chat?.lastmsgtime = messageTime

            message?.let {
                sendMessageToChat(chat, it)
            }
        }
    }

    fun sendInputValue(inputValue: String?) {
        // The visitor field is updated according to the input card type. The value is then always
        // sent as plain text.
        if (this.currentMessage?.meta?.inputCard?.type == Form.Message.Meta.InputCard.FieldType.VisitorName.name) {
            VisitorDataUpdater.update(VisitorField.VisitorName, inputValue).runAsync()
        } else if (this.currentMessage?.meta?.inputCard?.type == Form.Message.Meta.InputCard.FieldType.VisitorEmail.name) {
            VisitorDataUpdater.update(VisitorField.VisitorEmail, inputValue).runAsync()
        } else if (this.currentMessage?.meta?.inputCard?.type == Form.Message.Meta.InputCard.FieldType.VisitorPhone.name) {
            VisitorDataUpdater.update(VisitorField.VisitorPhone, inputValue).runAsync()
        }
        clearInputText()
        sendContextMessage(inputValue, Message.MessageType.Text)
    }

    private fun loadChat() {
        lifecycleScope.launch {
            runCatching {
                // A missing chat id is logged but does not stop loading.
                if (chatId == null) {
                    throw Exception("Chat id is empty")
                }
            }.onFailure { exception ->
                LiveChatUtil.log(exception)
            }
            // The cached chat is reused only when the acknowledgement key is empty. Otherwise it
            // is reloaded and the key is taken from its convID.
            if (!StringUtils.isNotEmpty(acknowledgementKey) && chat != null) {
                // chat already available
            } else {
                chat = withContext(Dispatchers.IO) {
                    ChatLoadTask().execute()
                }
                if (StringUtils.isNotNull(chat)) {
                    acknowledgementKey = chat?.convID
                }
            }
            // The chid falls back from the chat id to the loaded chat's chid, then to "temp_chid".
            chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey, chatId ?: chat?.chid ?: "temp_chid")
            loadHistory()
            clearPendingInput()
        }
    }

    /** Fetches the loaded chat's newest messages from the server, when the chat has a conversation there. */
    private fun loadHistory() {
        val chat = chat ?: return
        val chatId = chat.chid ?: return
        // Status 7 marks a journey chat, which is synced even without a visitor id.
        if (StringUtils.isNotNull(chat.visitorid) || chat.status == 7) {
            chatViewModel.syncMessagesTranscript(
                convId = chat.convID,
                visitorId = chat.visitorid,
                chatId = chatId,
                rChatId = chat.rchatid,
                isJourneyChat = chat.status == 7,
                type = SyncType.Bottom
            )
        }
    }

    /** Empties the message box once its text has been sent as a card's answer. */
    private fun clearInputText() {
        chatViewHolder.msgEditText.setText("")
    }

    fun isComposerEnabled(): Boolean {
        return this.composerEnabled!!.value
    }

    fun createMessage(chat: SalesIQChat?, text: String?, messageTime: Long, messageType: Message.MessageType?, messageState: Message.MessageStatus? = null): Message? {
        // A null chat yields a null message. The same time is used for all three timestamps.
        return chat?.let {
            Message(
                chat.convID, chat.visitorid, chat.chid, messageType ?: Message.MessageType.Text,
                messageState ?: Message.MessageStatus.Sending, messageTime.toString(), "", null, text, null, messageTime, messageTime,
                LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName()
            )
        }
    }

    /**
     * Defaults to false when there are no arguments or the key is absent.
     */
    fun isStartChatRequested(): Boolean = arguments?.getBoolean("is_from_start_chat") ?: false

    fun sendReopenQuestion(questionId: String?): Long {
        val messageTime = TimeUtil.getServerTime()
        val message = MessageUtils.createMessage(
            chat, questionId, messageTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(), null, Message.MessageType.ReopenQuestion,
            Message.MessageStatus.Sending)


        message?.let {
            chatViewModel.addMessageAsync(it, this.findLastVisiblePosition() == 0)
        }

        // The server time used for the message is returned to the caller.
        return messageTime
    }

    /**
     * Registers [layoutListener] on the chat view holder's parent layout, once.
     */
    fun registerLayoutListener() {
        // The flag stops the same listener being added twice, which would make it fire twice on
        // every layout pass.
        if (!layoutListenerAttached) {
            val holder = chatViewHolder
            return holder.parentLayout().getViewTreeObserver()
                .addOnGlobalLayoutListener(
                    layoutListener
                ).also {
                    layoutListenerAttached = true
                }
        }
    }

    suspend fun handleWaitingChat() {
        val payload: WaitingChatDetails? = WaitingChatStore.getWaitingChatDetails(conversationId)

        if (payload != null) {
            // Start the waiting timer unless it is already running
            if (coroutineJob?.isActive != true) {
                coroutineJob = lifecycleScope.launch {
                    delay(WaitingChatStore.timeoutMillis)
                    chatViewModel.logDebugInfo(
                        DebugInfo.Details(
                            mapOf(
                                "type" to "bot_trigger_waiting_timed_out",
                                "bot_id" to payload.attenderId,
                                "bot_name" to payload.attenderName
                            )
                        )
                    )
                    val attenderId = payload.attenderId
                    if (attenderId != null) {
                        UTSUtil.updateBotTriggeredActionsList(
                            attenderId, UTSUtil.ActionState.Delayed,
                            UTSUtil.getCustomActions(attenderId)
                        )
                    }
                    // When the timer runs out, the composer is re-enabled at full opacity.
                    chatViewHolder.messageEditText()?.isEnabled = true
                    chatViewHolder.inputContainer().alpha = 1f
                }
            }

            // Clear the waiting state once the timer completes
            coroutineJob?.invokeOnCompletion { cause ->
                if (cause == null && chat == null) {
                    val data = WaitingChatStore.getWaitingChatDetails(conversationId)
                    if (data?.attenderId != null) {
                        MobilistenUtil.showToast(StringRes.waitingTimeoutMessage)
                    }
                }
                val acknowledgementKey = conversationId
                if (chat == null && acknowledgementKey != null) {
                    lifecycleScope.launch {
                        WaitingChatStore.clearMessages(acknowledgementKey)
                    }
                }
                // The waiting entry is removed whether the job completed or was cancelled.
                WaitingChatStore.remove(acknowledgementKey)
                if (chat == null) {
                    arguments?.remove("is_from_start_chat")
                    // With no chat after the wait, the screen falls back to a temporary chat id
                    // and drops the start-chat flag.
                    chatId = "temp_chid"
                    conversationId = null
                    renderMessages(emptyList())
                }
            }

            if (chat == null) {
                renderMessages(emptyList())
            }
        } else if ((arguments?.getBoolean("is_triggered_chat") == true) || (arguments?.getString("bot_id") != null)) {
            // Bot triggered without a waiting entry
            botTriggered = true
            fetchChatTitle(conversationId)
        }
    }

    /**
     * While waiting for an agent, a 50dp attachment slot is shown. It is enabled only when
     * canShowChatInput() is true. Otherwise its width drops to 0dp and it takes no clicks.
     */
    fun updateInputLayout() {
        when {
            isWaitingForAgent -> {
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
            setEditTextAndSelectEnd(chatViewHolder.msgEditText, defaultMessage)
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
                    onPoweredByLogoClicked(it)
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
                    onPoweredByClicked(it)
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

        chatViewModel.sendPreChatFormQuestionAsync(
            chat = chat,
            message = initialQuestion.copy(status = Message.MessageStatus.Sending)
        ) { success ->
            if (success) {
                // A null chat counts as not triggered.
                refreshForm(chat?.isTriggeredChat ?: false)
                chat?.draft?.let { setEditTextAndSelectEnd(chatViewHolder.msgEditText, it) }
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
            val shouldPreservePosition = layoutManager.hasValue() && layoutManager?.findFirstVisibleItemPosition() == 0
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
                            !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop &&
                            list.sortedBy { it.sequenceId }.firstOrNull()?.sequenceId != 1L
                if (shouldLoadMore) {
                    mutableList.add(null)
                }
                if (list.isEmpty() && chatViewModel.messagesSyncDataStateFlow.value.hasMoreDataAvailableAtBottom) {
                    // This branch needs an empty list, while the one above needs a non-empty one,
                    // so at most one null placeholder is ever inserted: at the end here, or at
                    // index 0 for more data at the bottom.
                    mutableList.add(0, null)
                }
            } else {
                // Reached when status is null, 1, 5 or 6. A local system message is prepended only
                // when the view model holds a non-null empty list and WaitingChatStore has details
                // for conversationId.
                val messagesStateFlowValue = chatViewModel.messagesStateFlow.value
                if (messagesStateFlowValue?.isEmpty() == true && conversationId.hasText() && WaitingChatStore.getWaitingChatDetails(
                        conversationId
                    ) != null
                ) {
                    val details = WaitingChatStore.getWaitingChatDetails(conversationId)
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
                        Message.MessageSender(attenderName, attenderName.isValidName()),
                        isLocalMessage = true,
                        editable = false,
                        shouldDisplayOperatorImage = LiveChatUtil.canShowOperatorImageInChat(),
                        canShowDate = true,
                    ).copy(
                        showWaitingMessages = details?.isIntelligentTrigger != true,
                        isSystemMessage = true
                    )

                    mutableList.add(0, systemMsg)
                }
            }
            // The flag is cleared before the reset, so the message action state is reset once, not
            // on every later render.
            if (chatViewModel.dismissEditReplyLayoutInNextUpdate) {
                chatViewModel.dismissEditReplyLayoutInNextUpdate = false
                chatViewModel.resetMessageActionState()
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
                activity?.getString(StringRes.CAMERA_PERMISSION_MESSAGE))?.apply {
                setOnDismissListener {
                    onDialogDismissed(it)
                }
            }

        } else {
            // Directly launch permission request
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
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
                LinkSpan(chatConsentPolicyURL, this),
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
        val buttonTextColor = ColorUtils.getColor(context, AttrResources.dialogButtonTextColor)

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

    /** The visitor gave consent in the dialog for the chat [chatId]: it is kept, so the dialog is not shown again. */
    private fun onDialogConfirmClick(chatId: String, dialog: DialogInterface, which: Int) {
        LiveChatUtil.log("Chat consent given for $chatId")
        saveGdprConsent()
        dialog.dismiss()
    }

    /** The visitor closed the consent dialog of the chat [chatId] without answering: nothing is sent. */
    private fun onDialogCancel(chatId: String, dialog: DialogInterface) {
        LiveChatUtil.log("Chat consent dialog cancelled for $chatId")
        dialog.dismiss()
    }

    private suspend fun fetchChatTitle(chatId: String?) {
        // The flag is removed before the lookup, so it is consumed even when no chat is found.
        arguments?.remove("is_from_start_chat")

        withContext(Dispatchers.IO) {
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
            adapter?.chat = chat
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
                ChatRepository.updateConversation(chatId, OperationResult.success(this@ChatFragment.chat!!))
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
            !(CallState.isCallActive() && LiveChatUtil.getChatWaitingTime()?.toLongOrNull() != -1L) -> false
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
                updateBottomState()
                chatViewHolder.offlineMessageView.setVisible()
                chatViewHolder.offlineMessageView.expand(300){
                    isKeyboardVisible = false
                }
            }
        }else {
            chatViewHolder.offlineMessageView.animateVisibility(false, null, false, null)
        }
    }

    private suspend fun fetchVisitorName(chatId: String?) {
        val currentChat = withContext(Dispatchers.IO) { LiveChatUtil.getChat(chatId) }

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

    private fun setEditTextAndSelectEnd(editText: EditText, text: String?) {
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

        val sendButtonEnabled = this@ChatFragment.isSendEnabled

        val canType = this@ChatFragment.isInputAllowed()

        val startEnabled = this@ChatFragment.canStartConversation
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
                        ColorUtils.getColor(context, colorAttr),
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
                        ColorUtils.getColor(context, AttrResources.sendButtonColor),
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

    // Keeps the most recent scroll positions, dropping the oldest once maxSize is reached.
    class MessageScrollHistory {

        val scrollDataList: MutableList<MessageScrollData> by lazy { mutableListOf<MessageScrollData>() }

        /**
         * With maxSize 3, entries A, B, C plus D leave B, C, D.
         */
        fun add(messageScrollData: MessageScrollData) {
            if (scrollDataList.size >= maxSize) {
                scrollDataList.removeAt(0)
            }
            scrollDataList.add(messageScrollData)
        }

        fun clear() {
            scrollDataList.clear()
        }

        val maxSize: Int
            get() = 3

        /**
         * Returns the newest entry, last in first out, or null when empty.
         */
        fun pop(): MessageScrollData? {
            if (scrollDataList.isNotEmpty()) {
                return scrollDataList.removeAt(scrollDataList.size - 1)
            }
            return null
        }
    }

    fun updateStatusMessage() {
        // Closed chats (status 3 or 4) show the question as the title, prefixed with the visit id
        // when one exists, e.g. visitid 42 and question "Billing" give "#42 | Billing".
        if ((chatViewHolder.restrictInputView().visibility == View.VISIBLE || !LiveChatUtil.isChatEnabled() || !LiveChatUtil.isReopenEnabled()) && (chat != null && chat!!.status == 3 || chat != null && chat!!.status == 4)) {
            val spannedMessage =
                MarkdownFormatter.getInstance().format(LiveChatUtil.unescapeHtml(chat?.question))
            var resolvedQuestion: CharSequence = spannedMessage
            if (StringUtils.isNotNull(chat?.visitid) && chat?.visitid != null && chat!!.visitid.orEmpty().isNotEmpty()) {
                resolvedQuestion = "#" + chat?.visitid + " | " + spannedMessage
            }
            actionBar?.title = resolvedQuestion.toString()
            return
        }
        // Form-context chats in status 1 or 5 get only a subtitle; the title set earlier is left
        // as it is.
        if (LiveChatUtil.isFormContextStarted() && StringUtils.isNotNull(chat) && (chat!!.status == 5 || chat!!.status == 1)) {
            // Because && binds tighter than ||, this reads: no visitor id, or a triggered chat, or
            // (the chid matches the stored proactive_chid and the proactive form context has
            // started).
            if (chat!!.visitorid == null || chat!!.isTriggeredChat || chat!!.chid.equals(
                    AppStyle.getPreferences()?.getString("proactive_chid", ""),
                    ignoreCase = true
                ) && LiveChatUtil.isProActiveFormContextStarted()
            ) {
                actionBar?.setSubtitle(StringRes.formContextSubtitle)
                return
            }
        }
        // Waiting chats (status 1 or 5) with a null or empty attender email show the waiting
        // message; the "temp_chid" placeholder and triggered chats skip this branch.
        if (StringUtils.isNotNull(chat) && (chat!!.status == 1 || chat!!.status == 5) && (chat!!.attenderEmail == null || StringUtils.isNotNull(
                chat!!.attenderEmail
            ) && chat!!.attenderEmail.orEmpty().isEmpty()) && chat!!.chid != "temp_chid" && !chat!!.isTriggeredChat
        ) {
            if (actionBar != null) actionBar!!.title = chatViewModel.getStatusMessage(
                chat!!.chid,
                GetFlowMessageUseCase.WaitType.WaitingMessage
            )
            return
        }
        val customTitle = ListenerUtil.getCustomTitle()
        // A non-empty custom title, or a missing attender name, falls back to updateToolbarTitle;
        // the attender name is shown only otherwise.
        if (customTitle != null && customTitle.isNotEmpty() || chat == null || chat!!.attenderName == null || chat!!.attenderName.orEmpty().isEmpty()) {
            updateToolbarTitle()
            return
        }
        actionBar?.title =
            MarkdownFormatter.getInstance().format(StringUtils.formatAttenderName(chat!!.attenderName))
    }

    fun refreshMessages() {

        // The input helper is anchored only for status 2 with a non-bot attender; every other case
        // clears the anchor.
        if (chat != null && chat!!.status == 2) {
            if (chat == null || chat!!.isBotAttender) {
                getInputHelper().setAnchor(null)
            } else if (chat != null && chat!!.status == 2 && !chat!!.isBotAttender) {
                getInputHelper().setAnchor(chatViewHolder.inputHelperAnchor())
            }
        } else {
            getInputHelper().setAnchor(null)
        }

        // Closed chats return early, so the input setup below never runs for them. The restrict
        // view's visibility is set in the async callback, which can land after the badge update.
        if ((StringUtils.isNotNull(chat) && (chat!!.status == 4 || chat!!.status == 3))) {
            hideChatViews()
            chatViewModel.isMultipleChatRestrictedAsync { restricted: Boolean ->
                val reopenAllowed = ListenerUtil.isChatInputAllowed
                if (reopenAllowed && LiveChatUtil.isChatEnabled() && LiveChatUtil.isReopenEnabled() && !restricted && onVisibleScreen()) {
                    chatViewHolder.restrictInputView().visibility = View.VISIBLE
                    updateStatusMessage()
                    chatViewHolder.endChatView().setOnClickListener { resetFormState() }
                } else {
                    chatViewHolder.restrictInputView().visibility = View.GONE
                }
            }
            updateAdvertiseBadge()
            return
        }

        chatInputInitialized = true
        chatViewHolder.restrictInputView().visibility = View.GONE
        // While an attachment is pending, the input layouts keep their current visibility.
        if (!attachmentPending) {
            chatViewHolder.inputLayout().visibility = View.VISIBLE
            chatViewHolder.restrictedInputLayout().visibility = View.GONE
            chatViewHolder.photoAttachLayout().visibility = View.VISIBLE
        }


        if (canSendMessage) {
            // The keyboard stays open only for an input card whose hideCustomMessage is not true.
            val shouldSkipHide =
                currentMessage != null && currentMessage!!.isInputCard && (currentMessage!!.meta?.hideCustomMessage != true)

            if (!shouldSkipHide) {
                LiveChatUtil.hideKeyboard(chatViewHolder.questionEditText())
            }

            if (currentMessage != null && currentMessage!!.meta != null && currentMessage!!.meta!!.hideCustomMessage == true) {
                hideChatViews(true)
            }

            chatViewHolder.photoAttachLayout().alpha = (0.38f)
            // The watcher and editor listener are removed while input is blocked; the else branch
            // adds them back.
            chatViewHolder.questionEditText().removeTextChangedListener(this)
            chatViewHolder.questionEditText().setOnEditorActionListener(null)
            chatViewHolder.questionEditText().isEnabled = false
            refreshInputBar(true)
            // updateInputLayout runs inside this callback as well as at the end, so the layout
            // also follows the hint set here.
            chatViewModel.getLastOperatorMessage { lastMessage: Message? ->
                if (StringUtils.isNotNull(lastMessage?.meta)) {
                    val action = lastMessage?.meta?.action
                    if ("pending".equals(action, ignoreCase = true)) {
                        emailReqDialog?.dismiss()
                        chatViewHolder.questionEditText().setText("")
                        chatViewHolder.questionEditText().setHint(StringRes.pendingActionHint)
                    } else if (StringUtils.isNotNull(lastMessage?.meta?.inputCard)) {
                        val type = lastMessage?.meta?.inputCard?.type
                        if (StringUtils.isNotNull(type)) {
                            emailReqDialog?.dismiss()
                            chatViewHolder.questionEditText().setText("")
                            chatViewHolder.questionEditText().setHint(StringRes.inputCardHint)
                        }
                    }
                }
                updateInputLayout()
            }
        } else {
            val details = WaitingChatStore.getWaitingChatDetails(conversationId)
            // With no attender yet, typing is allowed if no start-chat request is outstanding, or
            // the opening call is known to be finished, and there is no chat or already some
            // messages; a null progress flag counts as still in progress. A campaign form card not
            // on the department field also enables it. Otherwise only status 1 or 2 with a visitor
            // id enables typing.
            val enableEditText: Boolean = run {
                if (details?.attenderId == null) {
                    if (!isStartChatRequested() || chatViewModel.isChatOpeningApiInProgress == false) {
                        if (chat == null) {
                            return@run true
                        }
                        val messages = chatViewModel.messagesStateFlow.value
                        if (messages != null && messages.isNotEmpty()) {
                            return@run true
                        }
                    }
                    val firstMessage = chatViewModel.messagesStateFlow.value?.firstOrNull()
                    if (firstMessage?.meta?.isFormMessage == true && firstMessage?.meta?.fieldName != "department" && firstMessage?.meta?.inputCard?.type == Form.Message.Meta.InputCard.FieldType.Campaign.name) {
                        return@run true
                    }
                }
                chat != null && (chat!!.status == 2 || chat!!.status == 1) && StringUtils.isNotEmpty(
                    chat!!.visitorid
                )
            }

            if (enableEditText) {
                chatViewHolder.photoAttachLayout().alpha = (1.0f)
                chatViewHolder.questionEditText().alpha = (1.0f)
                chatViewHolder.questionEditText().isEnabled = true
            } else {
                chatViewHolder.questionEditText().isEnabled = false
                chatViewHolder.photoAttachLayout().alpha = (0.38f)
                chatViewHolder.questionEditText().alpha = (0.38f)
            }

            chatViewHolder.questionEditText().addTextChangedListener(this)
            chatViewHolder.questionEditText().setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    // Done or Enter only hides the keyboard and consumes the event; nothing is
                    // sent here.
                    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(chatViewHolder.questionEditText().windowToken, 0)
                    return@setOnEditorActionListener true
                }
                false
            }

            if (chat != null && chat!!.status != 4 && !chat!!.draft.isNullOrEmpty()) {
                // The draft is restored only when no reply or edit is in progress.
                if (chatViewModel.replyMessageUId.value.isNullOrEmpty() && chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                    setEditTextAndSelectEnd(chatViewHolder.questionEditText(), chat?.draft.orEmpty())
                }
            }
            // refreshInputBar gets the inverse flag: true when the field is disabled.
            refreshInputBar(!enableEditText)
        }
        updateInputLayout()
        updateAdvertiseBadge()
    }

    fun reloadChat() {
        val chatWindowActive = app.preferences2.ChatWindowState.isChatWindowVisible()
        // Falls back to chatId, then to "temp_chid", the same placeholder updateStatusMessage
        // excludes.
        val chid = if (StringUtils.isNotNull(
                chat
            )
        ) chat?.chid else if (chatId != null) chatId else "temp_chid"
        // The active flag is written back unchanged, only to pair it with the current chid.
        app.preferences2.ChatWindowState.setOpenedChat(if (chatWindowActive) chid else null)
        refreshMessages()
        updateQueueLayout()
        updateInputLayout()
        updateStatusMessage()
        updateOfflineMessageVisibility()
        refreshInputBar(false)
    }

    /**
     * Bound to the main looper so handlePendingMessage runs on the UI thread. Every message
     * triggers it, whatever its what or arguments.
     */
    inner class PendingMessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            onScheduledUpdate()
        }
    }

    private fun showMediaPreview(url: String?, mimeType: String?, stream: InputStream, time: Long) {
        lifecycleScope.launch {
            try {
                val previewView =
                    layoutInflater.inflate(R.layout.salesiq_attachment_view, null)
                val attachmentImage =
                    previewView.findViewById<ZoomableImageView>(R.id.salesiq_attachment_image)
                val closeIcon = previewView.findViewById<ImageView>(R.id.attachment_close)
                val loadingLayout =
                    previewView.findViewById<FrameLayout>(R.id.loading_preview_layout)
                loadingLayout.background =
                    ColorUtils.borderDrawable(
                        1,
                        ColorUtils.getAttrColor(loadingLayout.context, R.attr.siq_preview_border_color)
                    )
                val loadingProgress = previewView.findViewById<ImageView>(R.id.loading_progress)
                 LiveChatUtil.changeDrawableColor(
                    loadingLayout.context,
                    R.drawable.ic_preview_loading,
                    Color.WHITE
                ).apply {
                    loadingProgress.setImageDrawable(this)
                }
                val loadingLabel = previewView.findViewById<TextView>(R.id.loading_preview_label)
                val typefaceSpan =
                    ChatSpanStyle(AppStyle.getRegularTypeface())
                val spanTitle =
                    SpannableString(loadingLabel.context.getString(R.string.zls_attachment_preview_loading))
                spanTitle.setSpan(typefaceSpan, 0, spanTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                loadingLabel.text = spanTitle

                var file: File? = null
                // This timestamp is passed to the cache writer and also appears inside the cached
                // file's name. The click handler below relies on finding it in that name to swap
                // in a new one.
                var dstFile = ChatClock.now()
                val resultSpan =
                    ChatSpanStyle(AppStyle.getRegularTypeface())


                            // Copying the stream into the cache happens on the IO dispatcher. The
                            // rest of the coroutine resumes on the main thread, where the views
                            // are touched.
                            withContext(Dispatchers.IO) {
                                file = fileCacheWriter(
                                    stream,
                                    url,
                                    dstFile
                                )
                            }
                            val mMediaMetadataRetriever = MediaMetadataRetriever()
                            var hasError = false;
                            // A retriever failure is only logged and recorded in hasError. It
                            // never aborts the preview.
                            try {
                                mMediaMetadataRetriever.setDataSource(file?.absolutePath)
                            } catch (th: Throwable) {
                                LiveChatUtil.log(th)
                                hasError = true
                            }
                            mMediaMetadataRetriever.release()
                            // Because && binds tighter than ||, an image mime type shows a preview
                            // even when hasError is set. Only video also requires the retriever to
                            // succeed. A null mime type always falls to the unsupported branch.
                            if (mimeType != null && mimeType.contains("image") || mimeType != null && mimeType.contains("video") && !hasError) {
                                val spanPreview = SpannableString(loadingLabel.context.getString(R.string.zls_tap_to_preview))
                                spanPreview.setSpan(
                                    resultSpan,
                                    0,
                                    spanPreview.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                loadingLabel.text = spanPreview
                                    ImageLoader.load(
                                        attachmentImage,
                                        file?.absolutePath,
                                        listener = ImageLoadListener(attachmentImage),
                                        placeholderColor = ResourcesCompat.getColor(
                                            resources,
                                            R.color.preview_placeholder_color,
                                            context?.theme
                                        )
                                    )
                                attachmentImage.isZoomable = true
                            } else {
                                val spanUnsupported = SpannableString(loadingLabel.context.getString(R.string.zms_file_type_not_supported))
                                spanUnsupported.setSpan(
                                    resultSpan,
                                    0,
                                    spanUnsupported.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                loadingLabel.text = spanUnsupported
                                attachmentImage.isZoomable = true
                                attachmentImage.setImageDrawable(
                                    LiveChatUtil.changeDrawableColor(
                                        requireContext(),
                                        R.drawable.ic_unsupported_file,
                                        Color.parseColor("#333333")
                                    )
                                )
                            }

                            // The preview is added as a full-screen window. FLAG_NOT_TOUCH_MODAL
                            // lets touches outside it reach the window behind, and
                            // FLAG_NOT_FOCUSABLE keeps key input away from it.
                            val params = WindowManager.LayoutParams()
                            params.height = WindowManager.LayoutParams.MATCH_PARENT
                            params.width = WindowManager.LayoutParams.MATCH_PARENT
                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
                            params.flags =
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            val windowManager =
                                activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                            windowManager?.addView(previewView, params)

                            // Both the close icon and the send action remove the window
                            // immediately. Each is expected to run once per added preview.
                            closeIcon.setOnClickListener {
                                windowManager?.removeViewImmediate(previewView)
                            }

                            loadingLayout.setOnClickListener {
                                // A fresh timestamp replaces the old one in the cached file's name
                                val name =
                                    file?.name?.let {
                                        val dst2 = ChatClock.now()
                                        val renamed = it.replace(dstFile.toString(), dst2.toString(), false)
                                        dstFile = dst2
                                        renamed
                                    } ?: ""
                                // When the file is null, name is empty, and the rename check is
                                // skipped because currentFile is null.
                                val currentFile = file
                                if (currentFile != null && FileNameHelper.needsRename(currentFile, name)) {
                                    file = File(file?.parent, name)
                                }
                                // The preview is taken down before sending starts, so an exception
                                // from sendFileMessage is only logged and leaves no window behind.
                                windowManager?.removeViewImmediate(previewView)
                                try {
                                    sendFileMessage(
                                        stream,
                                        file,
                                        mimeType,
                                        time,
                                        url,
                                        dstFile
                                    )
                                } catch (th: Throwable) {
                                    LiveChatUtil.log(th)
                                }
                            }

            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
    }

    // the preview's copy of the picked file in the cache, named after [url] and [time]
    private fun fileCacheWriter(stream: InputStream, url: String?, time: Long): File? {
        val fileRef = Ref.ObjectRef<Any?>()
        FileCacheWriter(fileRef, stream, url.orEmpty(), Ref.LongRef().also { it.element = time }).run()
        return fileRef.element as? File
    }

    private fun showAttenderHint(isCalled: Boolean, name: String?) {
        lifecycleScope.launch {
            if (LiveChatUtil.isChatEnabled()) {
                // An explicit name wins; otherwise the chat's attender name is used. If neither
                // exists, nothing is fetched.
                val finalName = name ?: chat?.attenderName
                if (finalName != null) {
                    updateScrollButtonVisibility()
                    val data = withContext(Dispatchers.IO) { ChatMessageFetcherRetry(finalName).execute() }
                    chatViewHolder.setSenderInfo(data)
                }
            } else {
                // When chat is disabled and this was not a call, the hint is just hidden.
                if (!isCalled) {
                    chatViewHolder.hintView.visibility = View.GONE
                    return@launch
                } else {
                    val v = chatViewHolder.hintView
                    val finalName = name ?: chat?.attenderName
                    if (finalName != null) {
                        updateScrollButtonVisibility()
                        val data = withContext(Dispatchers.IO) { ChatMessageFetcher(finalName).execute() }
                        chatViewHolder.setSenderInfo(data)
                    }
                    // Pending scroll stays set while the hint is on screen: 4000 ms visible, then
                    // a 300 ms slide-out before it is hidden and the flag cleared.
                    setPendingScroll2(true)
                    v.visibility = View.VISIBLE
                    getSlideAnimation()?.let { v.startAnimation(it) }
                    delay(4000L)
                    slideOutAnimation?.let { v.startAnimation(it) }
                    delay(300L)
                    v.visibility = View.GONE
                    setPendingScroll2(false)
                }
            }
        }
    }

    private fun sendFileMessage(
        inputStream: InputStream?,
        dstFile: File?,
        mimeType: String?,
        time: Long,
        filePath: String?,
        id: Long?,
        canUpdateUI: Boolean = true
    ) {
        // Runs on the IO dispatcher within the fragment's lifecycle scope, so the send is
        // cancelled if that scope ends.
        lifecycleScope.launch(Dispatchers.IO) {
            ChatClock.sendFileTask(dstFile, id, inputStream, filePath, time, mimeType, this@ChatFragment, canUpdateUI)
        }
    }

    private fun canShowChatInput(): Boolean {
        // An active edit or the old input style always hides this input.
        if (!AppStyle.isNewInputEnabled || chatViewModel.currentEditMessage.value != null) {
            return false
        }
        // During an active call the status checks are skipped. Otherwise the chat must be live and
        // its status not 3, 4, 6 or 7.
        var showOrNot: Boolean =
            if (!CallState.isCallActive()) {
                inLiveChat(chat) && chat?.status != 7 && chat?.status != 6 && chat?.status != 3 && chat?.status != 4
            } else true
        if (showOrNot) {
            // This input is shown only when canSendMessage is false.
            showOrNot = !canSendMessage
        }
        if (showOrNot) {
            if (!chat?.visitorid.isNullOrBlank() || !LiveChatUtil.isFormContextStarted()) {
                // A chat still holding the "temp_chid" placeholder id never shows it.
                if (inLiveChat(chat) && "temp_chid".equals(chat?.chid, ignoreCase = true)) {
                    showOrNot = false
                }
            } else {
                showOrNot = false
            }
            if (inLiveChat(chat)) {
                // The first list item is treated as the latest message. A typing indicator there
                // hides the input.
                val latestMessage = (chatViewModel.messagesStateFlow.value as List<Message>?)?.firstOrNull()
                if (latestMessage != null && latestMessage.isTyping == true) {
                    return false
                }
            }
        }
        return showOrNot
    }

    override fun onMessageItemClick(message: Message, position: Int) {
        showMessageActions(message)
    }

    /**
     * Also false whenever the chat flow is paused.
     */
    private fun isInputAllowed(): Boolean {
        return canShowChatInput() && !ChatFlowController.isBlocked()
    }

    internal fun startResponseTimer(time: Long, status: Int) {
        // Remaining time is in seconds. For example, 30 gives a 30000 ms countdown ticking every
        // 1000 ms. Any running timer is cancelled before being replaced, so only one counts down.
        if (LiveChatUtil.getTimeRemaining(time, status) > 0) {
            inputViewHolder?.cancel()
            inputViewHolder =
                InputViewHolder(LiveChatUtil.getTimeRemaining(time, status) * 1000, 1000)
            inputViewHolder?.setCallback(this)
            inputViewHolder?.start()
        } else {
            // With no time left, onFinish runs directly so the expiry path executes even without a
            // countdown.
            inputViewHolder?.onFinish()
            inputViewHolder?.cancel()
        }
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun onFileUploadRequested(message: Message) {
        // Without an input card or allowed extensions, no picker is launched.
        message.meta?.inputCard?.let { inputCard ->
            inputCard.allowedFileExtensions?.let { types ->

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypes(types))
                // More than one file may be picked only when the card's maximumLimit is above 1.
                if ((message.meta.inputCard.maximumLimit ?: 0) > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                // The broad type is needed for EXTRA_MIME_TYPES to narrow the picker to the
                // allowed types.
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                fileUploadMessage = message
                activityResultLauncher.launch(intent)
            }
        }
    }

    fun showEmailDialog() {
        // Without a context the builder is null, and every later step is skipped, so no dialog
        // appears.
        val builder = context?.let { AlertDialogHelper.createBuilder(it) }
        val emailLayout = LinearLayout(activity)
        emailLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val editEmail = EditText(activity)
        editEmail.typeface = AppStyle.getRegularTypeface()
        editEmail.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(AppStyle.dpToPx(16f), AppStyle.dpToPx(16f), AppStyle.dpToPx(16f), 0)
        editEmail.layoutParams = layoutParams
        if (StringUtils.isValid(ZohoLiveChat.Visitor.getEmail())) {
            setEditTextAndSelectEnd(editEmail, ZohoLiveChat.Visitor.getEmail())
        }
        emailLayout.addView(editEmail)
        builder?.setView(emailLayout)

        builder?.setTitle(StringRes.emailDialogTitle)
        builder?.setPositiveButton(StringRes.emailDialogPositive) { dialog: DialogInterface, which: Int ->
            onEmailConfirmed(editEmail, dialog, which)
        }
        val alert = builder?.create()
        emailReqDialog = alert
        // The input listener and the show listener are attached before show() so both apply from
        // the first display.
        alert?.let { AlertDialogHelper.attachInputListener(it, DialogTextListener(editEmail, it)) }
        alert?.setOnShowListener { dialogInterface: DialogInterface ->
            onEmailDialogShown(alert, emailLayout, editEmail)
        }
        alert?.show()
    }

    fun isFormInputBlocked(message: Message): Boolean {
        // Blocks for a form message that asks for the department, carries a Campaign input card,
        // or is the visitor's own message still sending.
        return message.meta?.isFormMessage == true && (message.meta?.fieldName == "department" || message.meta?.inputCard?.type == Form.Message.Meta.InputCard.FieldType.Campaign.name || message.sender == LiveChatUtil.getAnnonID() && message.status == Message.MessageStatus.Sending)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onAddedToQueue() {
        chatViewHolder.queueTextView().text = resources.getString(StringRes.queueStatus)
        chat?.queueStartTime = ChatClock.now()
        chat?.let { com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(it) }
        // The TimerTask runs on the Timer's own thread after 2000 ms, so view work is posted back
        // to the UI thread. It is skipped if the activity or chat is gone by then.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (StringUtils.isValid(activity) && StringUtils.isValid(chat)) {
                    activity?.runOnUiThread {
                        val queueStartTime = chat!!.queueStartTime
                        val position = LiveChatUtil.getInteger(chat!!.queuePosition * chat!!.queueEndTime)
                        startCountDown(queueStartTime, position.toInt())
                    }
                }
            }
        }, 2000L)
    }

    internal fun updateHandOffState(messages: List<Message>) {
        // The flag is reset on every call, so the hand-off layout shows only while the first
        // message still offers a hand-off.
        handOffPending = false
        if (chat?.status == 2 && chat?.isBotAttender == true) {
            messages.firstOrNull()?.takeIf { it.isTyping == null && it.isBot && StringUtils.isValid(it.meta) && it.meta?.canHandOff == true }?.let {
                handOffPending = true
                // Without a hand-off configuration, chatTitle and draftText keep their earlier
                // values.
                it.meta?.handOffConfiguration?.let {
                    chatTitle = it.text
                    draftText = it.acknowledgement
                }
            }

        }
        if (handOffPending && AppStyle.isChatEnabled()) {
            chatViewHolder.handOffLayout().visibility = View.VISIBLE
            // Empty texts leave the views' current text in place.
            if (!chatTitle.isNullOrEmpty()) chatViewHolder.handOffTextView().text = chatTitle
            if (!draftText.isNullOrEmpty()) chatViewHolder.handOffAcknowledgementView().text = draftText
            chatViewHolder.handOffButton().setOnClickListener { view -> onTransferClicked(this, view) }
        } else chatViewHolder.handOffLayout().visibility = View.GONE
    }

    fun showAlert(title: String?, message: String?, positiveListener: DialogInterface.OnClickListener?, dismissListener: DialogInterface.OnDismissListener?) {
        AlertDialogHelper.showAlert(context, title = title, message = message, positiveButtonText = getString(R.string.siq_ok), positiveButtonListener = positiveListener)?.setOnDismissListener(dismissListener)
    }

    override fun onMessageAction(message: Message) {
        lifecycleScope.launch {
            FeedbackRatingCheck(message, this@ChatFragment)
        }
    }

    internal fun updateInputType(message: Message?) {
        chatViewHolder.inputView()?.inputType = if (message?.meta?.isFormMessage == true) {
            // Only "phone" and "email" formats change the keyboard. Every other format, and
            // non-form messages, get multi-line input with sentence capitals.
            when (message.meta.format) {
                "phone" -> InputType.TYPE_CLASS_PHONE
                "email" -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                else -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
        } else InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    }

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
            if (!hasGDPRConsentEnabled) chat?.let { com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(it) }
            // Statuses 5 and 6 both count as visitor-initiated when fetching departments.
            val isVisitorInitiatedMessage = chat?.status == 6 ||
                    chat?.status == 5
            val departmentList = DepartmentHelper.getDepartments(isVisitorInitiatedMessage, null, chat?.convID)
            // When a department is already set, no dialog is shown. Status 6 is moved to 5 and
            // synced before the question is sent.
            if (StringUtils.isNotNull(chat?.deptid) && chat?.deptid!!.isNotEmpty()) {
                if (chat?.status == 6) {
                    chat?.status = 5
                    chat?.let { com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(it) }
                }
                val country = DepartmentHelper.getDepartment(chat?.deptid)
                sendQuestionMessage(chat, chat?.question, LiveChatUtil.getChatConsentConfig(), country?.isOnline == true, respondedMessage)
            } else if (departmentList.size == 1) {
                chat?.deptid = departmentList[0].id
                chat?.departmentName = departmentList[0].name
                // Syncs when consent is not required, or when status 6 must first become 5.
                if (hasGDPRConsentEnabled.not() || chat?.status == 6) {
                    if (chat?.status == 6) chat?.status = 5
                    chat?.let { com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(it) }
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
                    onDepartmentItemClick(listView, hasGDPRConsentEnabled, respondedMessage, alert, position)
                }
                alert?.setOnCancelListener(DialogInterface.OnCancelListener { di ->
                    onChatDialogDismissed()
                })
                alert?.show()
            } else {
                if (chat?.status == 5 || chat?.status == 6) {
                    chat?.question = ""
                    chat?.status = 6
                    chat?.let { com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(it) }
                    chat?.chid?.let { chatViewModel.deleteMessage(it, Message.MessageType.Question) }
                } else {
                    activity?.contentResolver?.delete(com.zoho.livechat.android.provider.SalesIQContract.Conversations.CONTENT_URI, "CHATID=?", arrayOf(chat?.chid))
                    chat = null
                    LiveChatUtil.removeActiveChatPKID()
                }
                reloadChat()
            }
        }
    }

    override fun onMessageEdited(salesIQMessage: Message) {
        // orZero treats a missing size as 0, so only a positive local file size is reset.
        if (salesIQMessage.extras?.localFileSize.orZero() > 0) {
            chatViewModel.updateMessageExtras(salesIQMessage.id, salesIQMessage.extras?.copy(localFileSize = 0L))
        }
    }

    fun applyFontScale(height: Float) {
        val layoutParams = (chatViewHolder.containerView.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The passed value is divided by 100, so 50 gives 0.5.
            matchConstraintPercentHeight = height / 100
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
                this@ChatFragment.showFileSizeLimitDialog(false, null)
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
        val timestamp = ChatClock.now()
        chat?.let {
            newMessage.element = Message.createMessage(
                it.convID,
                it.visitorid,
                it.chid,
                Message.MessageType.Question,
                Message.MessageStatus.Sending,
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
                    spannableConsentLongPolicyMessage.setSpan(LinkSpan(policyUrl, this), spannableConsent.length + 1, spannableConsentLongPolicyMessage.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableConsentLongPolicyMessage.setSpan(ForegroundColorSpan(ColorUtils.getThemeColor(activity)),
                        spannableConsent.length + 1, spannableConsentLongPolicyMessage.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                } else {
                    spannableConsentLongPolicyMessage = spannableConsent
                }
                var positiveButtonText = LiveChatUtil.getChatConsentPositiveButtonContent()
                var negativeButtonText = LiveChatUtil.getChatConsentNegativeButttonContent()
                // Empty or missing button labels fall back to the default accept and decline
                // strings.
                if (positiveButtonText.isNullOrEmpty()) positiveButtonText = activity?.getString(StringRes.consentAccept)
                if (negativeButtonText.isNullOrEmpty()) negativeButtonText = activity?.getString(StringRes.consentDecline)
                AlertDialogHelper.showDialog(
                    context,
                    getString(StringRes.consentTitle),
                    spannableConsentLongPolicyMessage,
                    positiveButtonText,
                    { dialoque, which ->
                        // The consent is kept, so sending the question asks for it no more.
                        saveGdprConsent()
                        onStartChatConfirmed(newMessage.element, it, currentChat, isOnline)
                    },
                    negativeButtonText = negativeButtonText,
                    negativeClickListener = { dialoque, which ->
                        onStartChatCancelClick(question, dialoque)
                    },
                    negativeButtonColor = ColorUtils.getColor(context, AttrResources.consentNegativeButtonColor),
                    cancelListener = { dialoque ->
                        onStartChatDialogDismissed(question)
                    }
                )
            } else {
                // Without a consent prompt, the message is added right away, before the queue
                // layout is updated.
                chatViewModel.addMessageBlocking(newMessage.element)
                updateQueueLayout()
                currentChat?.let { selectedChat ->
                    val waitingTime = LiveChatUtil.getChatWaitingTime().toLongSafely()
                    // Sent immediately when the department is online or no waiting time is
                    // configured (zero or less). Otherwise the lookup runs in lifecycleScope and
                    // is cancelled when the fragment's lifecycle ends.
                    if (isOnline || waitingTime <= 0L) {
                        sendWithConsent(selectedChat, newMessage.element, false)
                    } else {
                        lifecycleScope.launch {
                            fetchVisitorName(selectedChat.chid)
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
                    if (salesIQMessage.sender == LiveChatUtil.getAnnonID()) {
                        getString(StringRes.formVisitorHint)
                    } else if (salesIQMessage.meta?.inputCard?.type == Form.Message.Meta.InputCard.FieldType.Campaign.name) {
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

    override fun onCancelMessageTransfer(chatId: String, messageId: String) {
        chatViewModel.cancelMessageTransfer( chatId,  messageId)
    }

    override fun onElementClick(message: Message, position: Int) {
        try {
            LiveChatUtil.hideKeyboard(this.chatViewHolder.msgEditText)
            val openBotCardImage =
                Intent(context, ViewBotCardImageActivity::class.java)
            openBotCardImage.putExtra(
                "IMAGEDNAME", DisplayNameFormatter.getInstance().format(
                    message.displayName
                ).toString()
            )
            openBotCardImage.putExtra("IMAGETIME", message.serverTime)
            openBotCardImage.putExtra("IMAGEID", message.id)
            // Indexing with get on the elements list throws when position is out of range; the
            // catch below logs it and no activity starts.
            openBotCardImage.putExtra(
                "IMAGEURI", message.meta?.displayCard?.elements?.get(position)?.image
            )
            openBotCardImage.putExtra("position", position)
            openBotCardImage.putExtra(
                "id", message.meta?.displayCard?.elements?.get(position)?.id
            )
            startActivity(openBotCardImage)
        } catch (ex: Throwable) {
            LiveChatUtil.log(ex)
        }
    }

    fun onMessageSelectionChanged(
        isSelected: Boolean,
        message: Message
    ) {
    }

    fun bindReplyOrEditState(operationData: MessageOperation.MessageOperationData) {
            val message = operationData.message
            chatViewHolder.apply {
                // The draft is saved only when no edit is already in progress, so moving from one
                // edit to another keeps the text typed before the first edit.
                if (chatViewModel.currentEditMessage.value == null) {
                    chatViewModel.originalMessageContent.value =
                        chatViewHolder.msgEditText.text.toString()
                }
                // The cancel listener only needs to be attached once
                if (!isTypingVisible) {
                    replyCloseButton.setOnClickListener {
                        onEditReplyCancelClick(chatViewHolder)
                    }
                    // This flag is also checked when the expansion ends, to decide whether focus
                    // and the keyboard follow.
                    isTypingVisible = true
                }
                val replyContainer = replyLayout

                if (StringUtils.isNotNull(message)) {
                    if(activity!=null){
                        when (operationData.action) {
                            MessageAction.Edit -> {
                                replyIconView.hide()
                                replyAttachmentView.hide()
                                // Edit and Reply are mutually exclusive: each branch clears the
                                // other's state in the view model.
                                chatViewModel.replyMessageUId.value = null
                                chatViewModel.currentEditMessage.value = message
                                chatViewHolder.replyTitleView.text =
                                    resources.getString(StringRes.editMessageTitle)
                                chatViewHolder.replyMessageView.text = MessageFactory.getPreviewText(
                                    message!!, chatViewHolder.replyMessageView.textSize
                                )
                                val editText = chatViewHolder.msgEditText
                                editText.setText(message.content)
                                editText.setSelection(editText.length())
                            }

                            MessageAction.Reply -> {
                                chatViewModel.currentEditMessage.value = null
                                chatViewModel.replyMessageUId.value =
                                    message!!.uniqueID
                                chatViewHolder.replyTitleView.text = if (LiveChatUtil.showVisitorName()) {
                                    DisplayNameFormatter.getInstance().formatWithTextSize(
                                        message.displayName,
                                        chatViewHolder.replyTitleView.textSize - AppStyle.dpToPx(4.0f)
                                    )
                                } else if (message.sender == null || message.sender!!.startsWith(
                                        "$"
                                    )
                                ) {
                                    requireActivity().getString(StringRes.visitorReplyTitle)
                                } else {
                                    DisplayNameFormatter.getInstance().formatWithTextSize(
                                        message.displayName,
                                        chatViewHolder.replyTitleView.textSize - AppStyle.dpToPx(4.0f)
                                    )
                                }
                                chatViewHolder.replyMessageView.text = MessageFactory.getPreviewText(
                                    message,
                                    chatViewHolder.replyMessageView.textSize
                                )
                                val imageResId =
                                    when (message.messageType) {
                                        Message.MessageType.Image -> DrawableResources.replyImageIcon
                                        Message.MessageType.Video -> DrawableResources.replyVideoIcon

                                        Message.MessageType.Audio -> {
                                            when (message.extras?.uploadFileType) {
                                                upload.UploadFileType.VoiceNote -> DrawableResources.replyVoiceNoteIcon
                                                else -> DrawableResources.replyAudioIcon
                                            }
                                        }

                                        Message.MessageType.Article -> DrawableResources.replyArticleIcon
                                        Message.MessageType.File -> DrawableResources.replyFileIcon
                                        else -> null
                                    }
                                imageResId?.let { resId ->
                                    replyIconView.setImageDrawable(
                                        context?.let {
                                            LiveChatUtil.changeDrawableColor(
                                                it,
                                                resId,
                                                ColorUtils.getColor(context, AttrResources.replyIconTint)
                                            )
                                        }
                                    )
                                    replyIconView.show()
                                } ?: replyIconView.hide()
                            }

                            else -> {
                            }
                        }
                    }
                } else {
                    replyPlaceholderView.visibility = View.VISIBLE
                }

                replyContainer.elevation = AppStyle.dpToPx(1f).toFloat()
                // The expanding animation only runs when getBottomBias() is exactly zero; any other
                // value skips it and loads an attachment preview for the message instead.
                if (getBottomBias() == 0.0f) {
                    bottomActionsLayout.hide()
                    val parent = replyContainer.parent as ViewGroup
                    // The first measure uses the parent's exact width and an unspecified height,
                    // so measuredHeight is the container's natural height and becomes the
                    // animation's end value.
                    replyContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            parent.width,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val lp = replyContainer.layoutParams
                    // The height is forced to zero before the animation starts, so the container
                    // begins collapsed and then grows frame by frame.
                    lp.height = 0
                    replyContainer.layoutParams = lp

                    val measuredHeight = replyContainer.measuredHeight
                    val parent1 = replyContainer.parent as ViewGroup
                    replyContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            parent1.width,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
                    )
                    val lp2 = replyContainer.layoutParams
                    lp2.height = 0
                    replyContainer.layoutParams = lp2
                    if (operationData.action == MessageAction.Reply || operationData.action == MessageAction.Edit) {
                        scheduleScrollToBottom()
                    }
                    // The last visible position is captured once, before the animation starts;
                    // every frame scrolls to the end only if it was above zero.
                    val firstItemPosition = findLastVisiblePosition()
                    updateBottomState()
                    // Expand the reply/edit container from 1dp to its measured height
                    ValueAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofInt(
                            "height",
                            AppStyle.dpToPx(1f), measuredHeight
                        )
                    )
                        .apply {
                            duration = 120
                            addUpdateListener { valueAnimator ->
                                replyContainer.layoutParams.height =
                                    valueAnimator.animatedValue as Int
                                if (firstItemPosition > 0) {
                                    val smoothScroller = object : LinearSmoothScroller(context) {
                                        override fun getVerticalSnapPreference(): Int {
                                            return SNAP_TO_END
                                        }
                                    }
                                    // Targeting itemCount with SNAP_TO_END keeps the newest
                                    // message pinned above the growing container while it expands.
                                    smoothScroller.targetPosition = adapter!!.itemCount
                                    layoutManager!!.startSmoothScroll(smoothScroller)
                                }
                                replyContainer.requestLayout()
                            }
                            addListener(object : AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {}

                                override fun onAnimationEnd(animation: Animator) {
                                    // When the 120 ms expansion ends, focus and the keyboard
                                    // follow only if the message is present, the fragment still
                                    // has an activity, and isTypingVisible is still set.
                                    if (StringUtils.isNotNull(message) && activity != null && isTypingVisible
                                    ) {
                                        if (operationData.action == MessageAction.Reply) {
                                            chatViewHolder.msgEditText
                                                .requestFocus()
                                            LiveChatUtil.showKeyboard(
                                                chatViewHolder.msgEditText
                                            )
                                        } else if (operationData.action == MessageAction.Edit) {
                                            chatViewHolder.msgEditText
                                                .requestFocus()
                                            val text =
                                                chatViewHolder.msgEditText.text?.trim().toString()
                                            setEditTextAndSelectEnd(
                                                chatViewHolder.msgEditText,
                                                text
                                            )
                                            // For Edit, the keyboard opens 200 ms after focus and
                                            // the end selection are applied, rather than straight
                                            // away as for Reply.
                                            handler!!.postDelayed({
                                                LiveChatUtil.showKeyboard(
                                                    chatViewHolder
                                                        .msgEditText
                                                )
                                            }, 200)
                                        }
                                    }
                                }

                                override fun onAnimationCancel(animation: Animator) {}

                                override fun onAnimationRepeat(animation: Animator) {}
                            })
                        }.start()
                } else {
                    loadEditReplyPreview(message, chatViewHolder)
                }
            }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            updateBottomState()
        }
    }

    fun handleNewChatRequest(question: String?, iconResId: Int?) {
        // The full call stack is logged to trace where new chat requests come from.
        LiveChatUtil.log("handleNewChatRequest ${
            Log.getStackTraceString(
                Throwable()
            )
        }")
        // An existing conversation ID is reused; otherwise a random UUID is used. A missing chat
        // ID falls back to the "temp_chid" placeholder.
        val cid = conversationId ?: UUID.randomUUID().toString()
        val chid = chatId ?: "temp_chid"
        this.conversationId = cid
        chatViewModel.setAndRefreshCurrentConversationData(cid, chid)
        val conversationConfig = ConversationExtrasStore.getExtras(
            conversationId ?: cid
        )
        val chat = SalesIQChat(
            conversationId,
            chid,
            null,
            ChatClock.now(),
            1,
            SalesIQChat.ChatType.Chat
        ).apply {
            deptid = departmentId
            this.departmentName = this@ChatFragment.departmentName
            isTopSyncCompleted = true
            extras = (
                conversationConfig?.let {
                    SalesIQChat.Extras(
                        SalesIQChat.Extras.Attributes(
                            it.name,
                            it.additionalInfo,
                            it.encodedDisplayPicture,
                            it.customSecretFields
                        )
                    )
                })
            this.question = question
        }
        var visitorName: String? = null
        val currentFormMessage = chatViewModel.currentFormMessage
        val form = chatViewModel.getCurrentForm(chat.deptid)
        // The visitor name comes from the current form message, then from the department's form. A
        // blank name falls back to the default form display name, and the value is null only when
        // neither exists.
        visitorName = if (currentFormMessage != null) {
            // The trim predicate strips spaces and all control characters, so a name made only of
            // those counts as blank.
            if (currentFormMessage.displayName?.trim { it <= ' ' }.isNullOrEmpty()) {
                getString(StringRes.defaultFormDisplayName)
            } else {
                currentFormMessage.displayName
            }
        } else if (form != null) {
            if (form.displayName?.trim { it <= ' ' }.isNullOrEmpty()) {
                getString(
                    StringRes.defaultFormDisplayName
                )
            } else {
                form.displayName
            }
        } else {
            null
        }
        chat.lastmsgtime = ChatClock.now()
        this.chat = chat


        val message = Message.createMessage(
            chat.convID,
            chat.visitorid,
            chat.chid,
            Message.MessageType.Question,
            Message.MessageStatus.Sending,
            chat.lastmsgtime,
            "",
            question,
            chat.lastmsgtime,
            chat.lastmsgtime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            stringResourceId = iconResId
        )
        // For conversation-type forms, the first department (if any) is applied, the conversation
        // is synced, the input is cleared and the pre-chat form is sent.
        if (ChatContextProvider.currentChannel()?.formType == Form.Type.Conversation) {
            val deptArr = DepartmentHelper.getDepartments(chat.isTriggeredChat,departmentId,chat.convID)
            val defaultDept = deptArr.firstOrNull()
            if (defaultDept != null) {
                chat.deptid = defaultDept.id
                chat.departmentName = defaultDept.name
            }
            com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(chat)
            val editText = chatViewHolder.msgEditText
            setEditTextAndSelectEnd(editText, "")
            sendPreChatForm(message)
        } else if (!ChatRepository.isFormCompleted(
                chat.convID ?: conversationId, chat.deptid, chat.isTriggeredChat
            ) && !chatViewModel.isAllFormMessagesReceived(chat.deptid)
        ) {
            com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(chat)
            chatViewModel.addMessageBlocking(
                message.copy(status = Message.MessageStatus.Sent)
            )
            sendFormMessage(true)
        } else if (DepartmentHelper.getDepartments(false, null, chat.convID).size > 1) {
            // Several departments: the visitor picks one, and the chat starts with it.
            showDepartmentListDialog(chat, question, null)
        } else {
            chatViewModel.addMessageAsync(
                message,
                findLastVisiblePosition() == 0
            )
            val deptArr = DepartmentHelper.getDepartments(false,null,chat.convID)
            // Indexing with [0] requires at least one department for this conversation, unlike the
            // firstOrNull lookup above.
            val defaultDept = deptArr[0]
            chat.deptid = defaultDept.id
            chat.departmentName = defaultDept.name
            if (ChatRepository.isFormCompleted(
                    chat.convID ?: conversationId, chat.deptid,
                    chat.isTriggeredChat
                )
            ) {
                // The attender name is set to the visitor name only once the form for this
                // department is complete.
                chat.attenderName = visitorName
            }
            chat.lastmsgtime = ChatClock.now()
            com.zoho.livechat.android.provider.ConversationsDbHelper.syncConversation(chat)
            // The stored chat is reloaded after syncing, but the local chat built above is still
            // the one passed to sendWithConsent.
            this.chat = LiveChatUtil.getChat(chid)
            sendWithConsent(
                chat, chatViewModel.getQuestionBlocking(
                    chat.chid
                ), false
            )
        }
    }

    fun loadCurrentChat() {

        // The chat is looked up by conversation ID first, then by chat ID. Without a chat ID, a
        // placeholder ID is used, chosen by whether a bot triggered the chat.
        val cachedChat = LiveChatUtil.getChatFromConvID(
            conversationId
        ) ?: LiveChatUtil.getChat(
            chatId ?: if (botTriggered) "trigger_temp_chid" else "temp_chid"
        )

        chat = cachedChat
        // Nothing is sent when no stored chat is found.
        if (!StringUtils.isNotNull(cachedChat)) {
            return
        }
        val department = DepartmentHelper.getDepartment(chat?.deptid)
        if (chat?.status == 7) {
            ensureGdprConsent(chat!!, LiveChatUtil.getChatConsentConfig())
        } else if (department?.isOnline?.equals(false) == true && LiveChatUtil.getChatWaitingTime().toLongSafely() > 0L) {
            lifecycleScope.launch {
                fetchVisitorName(chat!!.chid)
            }
            return
        } else if (StringUtils.isNotNull(chat?.chid) && (!chat?.chid.equals("temp_chid", ignoreCase = true)
                    && !(chat?.isTriggeredChat ?: true) &&
                    chat?.chid != chat?.convID)
        ) {
            sendProactiveQuestion(chat ?: return)
            return
        } else {
            // The final branch returns silently if the chat or its chat ID is null.
            sendWithConsent(chat ?: return,chatViewModel.getQuestionBlocking(
                chat?.chid?: return
            ), false)
        }
    }

    private data class ChatForwardUIData(
        val messageUIDsToDelete: List<String>,
        val departmentId: String,
        val nameOfVisitor: String,
        val departmentName: String
    )

    override fun onOptionSelected(
        suggestionsLayout: View,
        message: String,
        msgType: Message.MessageType?,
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
        if (!PermissionUtil.isPermitted(PermissionType.Chat)) {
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
                    LinkSpan(link, this),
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
                { dialog, which -> onSendQuestionClick(repliedMessage, message) },
                getString(R.string.livechat_disagree),
                null,
                ColorUtils.getColor(context, AttrResources.dialog_positive_button_color),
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
                    LinkSpan(link, this),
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
                { dialog, which -> onReloadChatClick(chat) },
                getString(R.string.livechat_disagree),
                { dialog, which -> onEndChatClick(chat, dialog) },
                ColorUtils.getColor(context, AttrResources.dialog_positive_button_color),
            )
        } else {
            onReloadChatClick(chat)
        }
    }

    fun sendFormMessage(isAfterQuestion: Boolean) {
        chatViewHolder.getMessageEditText().setText("")
        val conversationForm = chatViewModel.currentFormMessage
        // The same time value fills all three time arguments of Message.b below.
        val time = ChatClock.now() + 1
        val meta = context?.let {
            conversationForm?.meta?.let { meta ->
                Form.Message.toMessageMeta(
                    meta,
                    it,
                    chat?.convID,
                )
            }
        }?.copy(isSkeleton = true)
        // chat!! throws if no chat is set when a form message is sent.
        val sequence = Message.createMessage(
            chat!!.convID,
            chat?.visitorid,
            chat!!.chid,
            Message.MessageType.Text,
            Message.MessageStatus.Sent,
            time,
            "",
            conversationForm?.text,
            time,
            time,
            null, null,
            meta = meta,
            stringResourceId = conversationForm?.stringResourceId,
        )
        // isAfterQuestion selects the trigger variant of the form-completeness check.
        val isConversationFormReceived = if (isAfterQuestion) {
            chatViewModel.isAllFormMessagesReceivedForTrigger(chat?.deptid)
        } else {
            chatViewModel.isAllFormMessagesReceived(chat?.deptid)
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
                    chatViewModel.addFormMessageAsync(
                        it,
                        conversationForm,
                        findLastVisiblePosition() == 0,
                    ) {
                        chatViewModel.loadDraftIntoConversationAsync()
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
                                Form.Message.Meta.InputCard.FieldType.toKey(
                                    it,
                                )
                            },
                        )
                        AnalyticsHelper.createEditor().putStringSet(analyticsPropertyKey, currentList).getFlowWith()
                        // endregion
                    }
                }
            } else {
                LiveChatUtil.setFormContextStarted()
                chat?.let {
                    chatViewModel.addInlineFormMessageAsync(it)
                }
            }
            val channel = ChatContextProvider.currentChannel()
            // A null channel also counts as non-Conversation, so the acknowledgement is sent with
            // a NonConversationForm error.
            if (channel?.formType != Form.Type.Conversation) {
                lifecycleScope.launch {
                    acknowledgementKey?.let {
                        ConversationActionHandler.acknowledge(it, OperationResult.failure(ResourceError.NonConversationForm))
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
        onMessageSelectionChanged(sourceTriggered, selectedMessage ?: return)
    }

    override fun onLoadMore(message: Message) {
        // When chat is null, both checks read null and fail, so chat!! below is reached only with
        // a chat present.
        if (StringUtils.isNotNull(chat?.visitorid) || chat?.status == 7) {
            chatViewModel.syncMessagesTranscript(
                chat?.convID,
                chat?.visitorid,
                chat!!.chid!!,
                chat?.rchatid,
                message.serverTime,
                null,
                null,
                chat != null && chat?.status == 7,
                usecases.SyncMessagesUseCase.SyncType.LoadMore,
            )
        }
    }

    fun sendQuestion(
        text: String?,
        source: Int? = null,
    ) {
        // While a chat form context is open, a new question only brings up the discard dialog.
        if (LiveChatUtil.isFormContextStarted() && FormUtils.isPermitted(PermissionType.Chat)) {
            showDiscardDialog()
            return
        }
        val ts = ChatClock.now()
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

        val message = MessageUtils.createMessage(
            chat, text, ts, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null,
            if (isNWProactiveInvite) Message.MessageType.Question else Message.MessageType.Text, Message.MessageStatus.Sent,
        )

        if (FormUtils.isPermitted(PermissionType.Chat) &&
            !chatViewModel.isAllFormMessagesReceived(chat?.deptid)
        ) {
            val proActiveCheckInfo = FormUtils.isChatAllowed(
                chat?.convID ?: conversationId, chat?.deptid,
                chat?.isTriggeredChat.orFalse(),
            )
            chat?.draft = ""
            // Status is 1 when the proactive chat is allowed, otherwise 7. It is synced before
            // either branch runs.
            chat?.status = if (proActiveCheckInfo) 1 else 7
            chat?.let { ConversationsDbHelper.syncConversation(it) }
            if (proActiveCheckInfo) {
                chatViewHolder.getMessageEditText().setText("")
                if (message != null) {
                    chatViewModel.addMessageBlocking(message)
                }
                // The first department is always taken. An empty list throws here.
                val department = DepartmentHelper.getDepartments(false, null, chat?.convID)[0]
                chat?.deptid = department.id
                chat?.departmentName = department.name
                // The chat is synced a second time so the new department id and name are stored.
                chat?.let { ConversationsDbHelper.syncConversation(it) }
                sendProactiveQuestion(chat)
                return
            } else {
                // Once the proactive form context has started, typed text is validated instead of
                // sent. The field is cleared only when validation succeeds.
                if (LiveChatUtil.isProActiveFormContextStarted() && StringUtils.isNotNull(text)) {
                    validateInput(text, true) { success ->
                        if (success == true) chatViewHolder.getMessageEditText().setText("")
                    }
                    return
                }

                chatViewHolder.getMessageEditText().setText("")
                val proActiveMessage = message?.copy(status = Message.MessageStatus.Sent)
                LiveChatUtil.setProActiveFormContextStarted()
                if (isNWProactiveInvite) {
                    val channel = ChatContextProvider.currentChannel()
                    // For Conversation-type forms, the pre-chat form is sent in place of adding
                    // the message locally.
                    if (channel?.formType == Form.Type.Conversation) {
                        sendPreChatForm(proActiveMessage)
                        return
                    }
                }
                if (proActiveMessage != null) {
                    chatViewModel.addMessageBlocking(proActiveMessage)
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
                chatViewModel.addMessageBlocking(message)
            }
            ensureGdprConsent(chat, LiveChatUtil.getChatConsentConfig())
        }
    }

    override fun onQuestionClicked(
        chatId: String,
        message: String,
        questionId: String,
    ) {
        sendChatRequest(questionId, message)
    }

    fun handleConversationError(
        chatId: String?,
        errorCode: Int,
    ) {
        // Only errors for the current chat are handled. The local conversation is deleted only for
        // INVALID_CONVERSATION_ID, but the error is shown for any code.
        if (StringUtils.isNotNull(chat) && chat?.chid == chatId) {
            if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
                ConversationsDbHelper.deleteConversation(
                    ZohoLiveChat.getApplicationManager()?.application?.contentResolver,
                    LiveChatUtil.getString(chat?.visitorid),
                    chatId,
                    true,
                    false,
                )
            }
            activity?.runOnUiThread { showConversationError(errorCode) }
        }
    }

    override fun onSkip() {
        if(AppStyle.canSkip()) {

            if(StringUtils.isNotNull(chatViewHolder.getMessageInput())) {
                LiveChatUtil.hideKeyboard(chatViewHolder.getMessageInput())
            }

            // The draft is cleared and the last-message time updated before the sync, so the
            // stored conversation matches the emptied input.
            val chat = chat
            chat?.draft = ""
            chat?.lastmsgtime = ChatClock.now()
            chat?.let { ConversationsDbHelper.syncConversation(it) }
            chatViewHolder.getMessageInput().setText("")

            // A skip is sent as the placeholder text "-" with the Skip type.
            sendContextMessage("-", Message.MessageType.Skip)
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
                if(StringUtils.isNotNull(chat) && chat?.status == 2 ) {
                    chat?.chid?.let {
                        withContext(Dispatchers.Main.immediate) {
                            chatStatusCoroutine(it)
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
            showChatConsentDialog(message?.content.orEmpty()) { di,
                i1 ->
                onChatSelected(chat, message, z1)
            }
        } else {
            onChatSelected(chat, message, z1)
        }
    }

    /**
     * Only one countdown runs at a time because any previous one is cancelled first.
     */
    fun startCountDown(l1: Long, i1: Int) {
        val l: Long = LiveChatUtil.getTimeRemaining(l1, i1)
        if(StringUtils.isNotNull(chatActionListener)) chatActionListener?.cancel()
        if(l < 0) onFinish()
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
        if(message.replyTo?.uniqueID != null) {
            val height: Int = chatViewHolder.getMessageList().getHeight()
            // This is the usable list height above the bottom padding. For example, a height of
            // 1200 with 100 padding gives 1100.
            val i1 = height - chatViewHolder.getMessageList().getPaddingBottom()
            val view: View? = layoutManager?.let { lm->
                lm.findViewByPosition(chatViewModel.getMessagePositionUID(message.uniqueID))
            }
            // The view can be null here. The stored offset is the gap from the view's bottom to
            // the usable bottom edge, e.g. 1100 - 800 = 300.
            val k1: Int = view?.bottom ?: 0
            val messageScrollData = MessageScrollData(message, i1 - k1)
            getScrollHistory().push(messageScrollData)
            chatViewModel.messagesStateFlow.value.firstOrNull { it.uniqueID == message.replyTo?.uniqueID }?.let { scrollToMessage(it, true) }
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
        refreshInputBar(false)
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
        updateInputLayout()
        chatViewHolder.getMessageInput().requestFocus()
        LiveChatUtil.showKeyboard(chatViewHolder.getMessageInput())
    }

    fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        attachmentLauncher.launch(intent)
    }

    override fun onTimerTick(l1: Long) {

    }

    fun markLastMessageRead() {
        // Runs on the IO scope, so the message lookup and read call stay off the main thread.
        AppScopes.ioScope.launch {
            // Picks the first message that is not from the visitor's anon ID, not yet read, not
            // from a bot, and whose unique ID contains "_".
            val message: Message? =
                (chatViewModel.messagesStateFlow.value)?.firstOrNull { temp_message ->
                (temp_message?.sender != LiveChatUtil.getAnnonID() &&
                        temp_message?.isRead != true &&
                        temp_message != null && !temp_message.isBot) &&
                        StringUtils.isNotNull(temp_message.uniqueID) &&
                        temp_message.uniqueID?.contains("_") == true
            }
            // A read receipt is sent only for a chat with status 2, a visitor ID, and read
            // receipts enabled.
            if(StringUtils.isNotNull(message) &&
                StringUtils.isNotNull(chat) &&
                chat?.status == 2 &&
                StringUtils.isNotNull(chat?.visitorid) &&
                app.session.ChatSession.getInstance().isReadReceiptEnabled()
            ) {
                val chatViewModel: ChatViewModel = this@ChatFragment.chatViewModel
                val visitorId: String? = chat?.visitorid
                chatViewModel.readMessage(visitorId!!,message!!.uniqueID)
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
            dialog = AlertDialogHelper.show(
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
        activity?.let { actionBar = (it as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar }
        toolbar = (activity as? ChatActivity)?.getToolbar()
        actionBar?.let {
            if(StringUtils.isNotNull(context)) it.setBackgroundDrawable(ColorDrawable(ColorUtils.getAttrColor(this.requireContext(), AttrResources.toolbar_background_color)))
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeAsUpIndicator(null as android.graphics.drawable.Drawable?)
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
            val builder: AlertDialog.Builder? = getActivity()?.let { AlertDialogHelper.createBuilder(it) }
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
            builder?.setView(recyclerView)
            fileOptionsAdapter.setOnOptionClickListener { i ->onAttachmentOptionSelected(fileOptionsAdapter,this,i) }
            dialog2 = builder?.create()
            dialog2?.show()
            return
        }
        if(view != chatViewHolder.getSendButton()) {
            return
        }
            // The conversation leaves the waiting store on every send tap, even when the text
            // turns out to be empty.
            WaitingChatStore.setWaitingChatDetails(conversationId, null)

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
                        if(!FormUtils.isPermitted(PermissionType.Chat)) {
                            sendMessage(messageText)
                            return@launch
                        }
                        if(chatViewModel.isAllFormMessagesReceived(
                                chat?.deptid
                            )
                        ) {
                            sendMessage(messageText)
                            return@launch
                        }
                    }
                    // When consent is required, the message is only submitted from the dialog's
                    // accept callback. Dismissing the dialog sends nothing.
                    if(LiveChatUtil.requireChatGDPRConsent()) {
                        showChatConsentDialog(
                            messageText
                        ) { di, i5 ->
                            ViewStyler.hide(dialogView)
                            saveGdprConsent()
                            sendMessage(
                                messageText
                            )
                        }
                    } else {
                        sendMessage(messageText)
                    }
                }
            }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateInputLayout()
        // Posting to the list defers the restore until after the pending layout pass for the new
        // configuration.
        chatViewHolder.getMessageList().post {
            updateMeasuredWidth()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared first so repeated calls don't stack duplicate items.
        menu.clear()
        try {
            val typeface = AppStyle.getRegularTypeface()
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
            if (ChatFlowController.isCallEnabled() && ChatRepository.canShowCallOption()) {
                if (chat != null && chat!!.isCallEnabledForAttender && !chat!!.isBotAttender) {
                    // The call item appears only for status 2, and only for a non-bot attender
                    // with calling enabled.
                    if (chat!!.status == 2) {
                        val callString = SpannableString(getString(StringRes.call))
                        callString.setSpan(typeFaceSpanStyle, 0, callString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        var menuItem = menu.add(0, 3, 1, callString)
                        // Alpha and enabled state both come from canRecordVoice, so the icon is
                        // dimmed to 38 exactly when the item is disabled.
                        val levelOnlineColor = ColorUtils.applyAlpha(ColorUtils.getAttrColor(
                            requireContext(),
                            AttrResources.menuIconColor),
                            if (canRecordVoice) 100 else 38
                        )
                        val callDrawable = LiveChatUtil.changeDrawableColor(
                            requireContext(),
                            DrawableResources.callIcon,
                            levelOnlineColor
                        )
                        menuItem.icon = callDrawable
                        menuItem.isEnabled = canRecordVoice
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    }
                }
            }
            if (StringUtils.isNotNull(context)) {
                 actionBar?.setBackgroundDrawable(ColorDrawable(ColorUtils.getAttrColor(requireContext(), AttrResources.actionBarBackground)));
            }
            updateStatusMessage()

        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        super.onCreateOptionsMenu(menu, inflater)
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
            // The receiver is unregistered in onDestroyView, so registration follows the view's
            // lifecycle.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver, IntentFilter("receivelivechat"))
        }

        val view = inflater.inflate(LayoutResources.chatFragment, container, false);

        chatViewHolder = ChatViewHolder(view)
        chatViewHolder.messageInput()?.onFocusChangeListener = View.OnFocusChangeListener{ v, hasFocus ->
                onFocusChange(v, hasFocus)
        }
        chatViewHolder.messageInput()?.setOnClickListener {v -> onInputClicked(v)}
        chatViewHolder.reconnectLayout().setOnClickListener { v -> onReconnectClicked(v) }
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
                        if (triggerResponseResult.isSuccess) {
                            arguments?.remove("is_from_start_chat")
                        }
                        triggerResponseResult.run {
                            if (!isSuccess) {
                                val origin = ChatError.Module.Trigger
                                val chatError = (error as? SalesIQResult.Error)?.let {
                                    ChatError.from(
                                        it,
                                        origin
                                    )
                                } ?: ChatError.Unknown
                                val result = error as SalesIQResult.Error
                                val waitingChatDetails: WaitingChatStore.Details? =
                                    WaitingChatStore.getWaitingChatDetails(conversationId)
                                // Only tell the visitor when an attender was already waiting on this chat
                                if (waitingChatDetails?.attenderId != null && chatError != TriggerNotAvailable.INSTANCE) {
                                    if (StringUtils.isNotNullOrEmpty(result.message)) {
                                        MobilistenUtil.showToast(result.message!!)
                                    } else {
                                        MobilistenUtil.showToast(StringRes.genericError)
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
                                onMessagesUpdated(listOf())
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
                initChatAsync(conversationId, chatId)
                ResetChatStateTask(this@ChatFragment).run()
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
        ChatWindowState.setOpenedChat(null)
        // This runs on the app-wide IO scope, not lifecycleScope, so the cleanup is not cancelled
        // when the fragment's lifecycle scope is cancelled during destruction.
        AppScopes.ioScope.launch {
            if(!LiveChatUtil.isConversationAllowedFromSalesIQ()){
                val chat = LiveChatUtil.getChat(chatId)
                if (chat != null && chat.status == 4 || chat?.status == 3){
                    val context = MobilistenInitProvider.e()
                    ConversationsDbHelper.deleteConversation(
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
        PlaybackProgressRegistry.clearListeners()


    }

    override fun onDestroyView() {
        super.onDestroyView();
        // Work tied to the view stops when the view goes, even though the fragment itself may live
        // on.
        if (coroutineJob != null) coroutineJob!!.cancel()
        if(activity != null)LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver)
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            if (activity.isNotNull()) {
                activity?.onBackPressed()
            }
            return true
        }
        if (itemId == ViewResourceIds.toolbarTitleItem) {
            return true
        }
        // The chat is looked up from the arguments only if it is not loaded yet. A conversation id
        // takes priority over a chat id.
        if (itemId == 2) {
            if (chat == null) {
                var chatId: String? = null
                var convId: String? = null
                if (arguments.isNotNull()) {
                    chatId = arguments?.getString("chid", null)
                    convId = arguments?.getString("convID", null)
                }
                chat = if (convId.isNotNull()) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chatId)
            }
            if (chat.isNotNull()) {
                showLeaveChatDialog()
            }
            return true
        }
        if (itemId == 1) {
            showEmailDialog()
            return true
        }
        if (itemId == 3) {
            if (chat?.visitorid != null) {
                if (activity != null) {
                    dialog = ConsentDialogs.showCallRecordingConsent(requireActivity()) { accepted ->
                        if (accepted) {
                            // The chat and its status are read again when the consent answer
                            // arrives, not when the dialog was shown.
                            if (chat != null && chat?.status == 2) {
                                val callChat = chat
                                lifecycleScope.launch {
                                    LiveChatUtil.log("Starting call for chat ${callChat?.chid}")
                                }
                                chatViewModel.startCall(requireActivity(), chat!!)
                            } else {
                                LiveChatUtil.log("SalesIQChat is null")
                            }
                        } else {
                            LiveChatUtil.log("Call recording consent not accepted")
                        }
                    }
                } else {
                    LiveChatUtil.log("Activity is null for consent check")
                }
            }
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the message flows or the window insets cannot be set up, the error is logged and the screen is closed.
        runCatching {
            collectMessageFlows()
            setupWindowInsets()
            // The channel's settings, then its pre-chat forms, which the visitor's first message starts
            // (a visitor who never signed in has the settings from here).
            Thread { app.settings.ChannelSettings.sync(); LiveChatUtil.syncFormConfiguration(false) {} }.start()
        }.onFailure {
            LiveChatUtil.log(it)
            handleBack()
        }
    }

    override fun requestTranscript() {
        TranscriptRequest(chat?.visitorid, true).send()
    }

    override fun onPause() {
        super.onPause()
        LiveChatUtil.hideKeyboard(chatViewHolder.messageInput)
        chatViewHolder.messageInput.clearFocus()
        ChatWindowState.setOpenedChat(null)
        if (chat != null && chat?.status == 2) {
            chat?.chid?.let { ChatRepository.markChatAsRead(it) }
        }
        waitingTimer?.cancel()
        queueTimer?.cancel()
        reopenTimer?.cancel()
        uiHandler?.removeCallbacksAndMessages(null)
        saveDraft()
        // Audio is released when the fragment or its activity is going away. Otherwise it is only
        // paused.
        if (isRemoving || !isAdded || (activity != null && activity?.isFinishing == true)) {
            AudioPlayerUtil.release()
        } else {
            // While the image viewer is open, playback is left running.
            if (!imageViewerLaunched) {
                AudioPlayerUtil.pause()
            }
            imageViewerLaunched = false
        }

    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { resumeChatLoad() }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        refreshInputBar(canSendMessage)
        // A positive count means characters were inserted. Request 6 is then sent off the main
        // thread.
        if (count > 0 && !TypingStatus.isDisabled()) {
            lifecycleScope.launch(Dispatchers.IO) {
                LiveChatUtil.sendRequest(6)
            }
        } else if (chat.isNotNull()) {
            // removeMessages runs before sendEmptyMessage, so at most one message 0 is queued at a
            // time.
            if (chat?.status == 2 && messageTextFormValue.isEmpty() && sendHandler.isNotNull()) {
                sendHandler?.removeMessages(0)
                sendHandler?.sendEmptyMessage(0)
            }
        }
        val lineCount = chatViewHolder.messageInput.lineCount
        // When the input changes its line count while the list shows the newest item, the list
        // scrolls to keep that item in view.
        if (lastLineCount == null || lineCount != lastLineCount) {
            lastKnownHeight?.let {
                if (it == 0) {
                    scrollToBottom()
                }
            }
        }
        lastLineCount = lineCount
        lastKnownHeight = findLastVisiblePosition()
    }

    override fun onTick(secondsLeft: Int) {
        if (chat != null) {
            // A zero end time leaves the timer bar as it is.
            if (chat?.timerEndTime == 0L) {
                return
            }
            // Scroll once the timer bar appears while the list is at the latest message
            val shouldScroll = findLastVisiblePosition() == 0 && chatViewHolder.timerLayout.visibility != View.VISIBLE
            chatViewHolder.timerLayout.visibility = View.VISIBLE
            val string = resources.getString(StringRes.chatTimerText)
            // The index is found in the unformatted template. Text before the placeholder is
            // copied unchanged, so the highlight starts at the seconds value and runs to the end.
            val highlightStart = string.indexOf("%1\$s")
            val text = String.format(string, secondsLeft.toString())
            val spannable = SpannableString(text)
            val color = chatViewHolder.timerContainer.context.getAttrColor(AttrResources.timerHighlightColor)
            spannable.setSpan(ForegroundColorSpan(color), highlightStart, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            chatViewHolder.timerLabel.text = spannable
            if (shouldScroll) {
                scrollToBottom()
            }
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Recording gestures apply only while the input is blank. Otherwise this returns false and
        // the touch gets its normal handling.
        if (isInputBlank()) {
            val downX = event.rawX.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without the microphone permission this only asks for it and does not start
                    // recording.
                    if (activity.isNotNull() && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        if (PermissionUtil.shouldShowPermissionDialog(Manifest.permission.RECORD_AUDIO)) {
                            PermissionUtil.showPermissionDialog(
                                activity,
                                305,
                                resources.getString(StringRes.recordAudioPermissionDescription)
                            )?.setOnDismissListener { isRecording = false }
                        } else {
                            recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }

                        // If the permission is not granted, return early
                        return true
                    }

                    chatViewHolder.recordingLayout.visibility = View.VISIBLE
                    chatViewHolder.recordingIcon.setColorFilter(
                        ColorUtils.getAttrColor(
                            chatViewHolder.recordingIcon.context,
                            AttrResources.recordingIconColor
                        ),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    chatViewHolder.inputActionsLayout.visibility = View.INVISIBLE
                    // Holds the raw X of the touch-down. ACTION_MOVE measures the swipe distance
                    // from this value.
                    retryCount = event.rawX.toInt()
                    // Swipe distance that cancels the recording: a quarter of the screen width.
                    // For example, 1080 px wide gives 270 px.
                    lastVisibleItemPosition = AppStyle.getScreenWidth() / 4
                    startVoiceRecording()
                }

                MotionEvent.ACTION_MOVE -> {
                    if (recordingIndicator != null) {
                        if (event.rawX - downX > 0.5) {
                            recordingIndicator?.setActive(false)
                        } else {
                            recordingIndicator?.setActive(true)
                        }
                    }
                    val value = (retryCount - event.rawX).toInt()
                    val rtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    // Swipe towards the start edge to cancel the recording
                    if ((rtl && value < 0) || (!rtl && value > 0)) {
                        chatViewHolder.slideToCancelLayout.x = -value.toFloat()
                        // Fades the slide-to-cancel bar as the swipe grows. With a 270 px limit, a
                        // 135 px swipe gives alpha 0.5, and 270 px or more gives 0 or less.
                        val alpha = (lastVisibleItemPosition - Math.abs(value)).toFloat() / lastVisibleItemPosition
                        // Below the limit the bar only fades and the recording goes on. Reaching
                        // the limit, or a chat in status 4, cancels it.
                        if (!(alpha <= 0f) && !(chat.isNotNull() && chat?.status == 4)) {
                            chatViewHolder.slideToCancelLayout.alpha = alpha
                            return true
                        }
                        // With no recording running there is nothing to stop, so the gesture is
                        // just consumed.
                        if (!isRecording) {
                            return true
                        }
                        try {
                            if (activity.isNotNull()) {
                                val systemService = activity?.getSystemService("vibrator")
                                (systemService as Vibrator).vibrate(VibrationEffect.createOneShot(150L, 10))
                            }
                        } catch (e: Exception) {
                            LiveChatUtil.log(e)
                        }
                        stopVoiceRecording()
                        resetVoiceUI()
                        attachmentPending = false // the cancelled note is not sent on release
                        // Action 1 is MotionEvent.ACTION_UP. This synthetic up event ends the
                        // press on the record button after the recording has already been stopped.
                        val upEvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis() + 100, 1, 0f, 0f, 0
                        )
                        chatViewHolder.recordButton.dispatchTouchEvent(upEvent)
                        return true
                    }
                    // A swipe away from the start edge puts the bar back in place at full opacity.
                    chatViewHolder.slideToCancelLayout.x = 0f
                    chatViewHolder.slideToCancelLayout.alpha = 1f
                }

                // Both lifting the finger and a cancelled gesture send the recorded audio.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> sendAudioFile()

            }

            return true
        }
        return false
    }

    fun sendMessage(message: String) {
        // Once set, the flag is never cleared here.
        if (!messageSent) {
            messageSent = true
        }
        messageTextFormValue = ""
        if (chat == null) {
            handleNewChatRequest(message, null)
            clearPendingInput()
            refreshMessages()
            return
        }
        if (chat?.status == 2) {
            // A message that looks like a card number is held back. The positive button sends it
            // unchanged, and the negative button puts it back in the input.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(message)) {
                dialog = AlertDialogHelper.showDialog(
                    context = context,
                    title = getString(StringRes.creditCardAlertTitle),
                    message = getString(StringRes.creditCardAlertMessage),
                    positiveButtonText = getString(StringRes.creditCardAlertPositive),
                    positiveClickListener = { _, _ -> sendTextMessage(message, null) },
                    negativeButtonText = getString(StringRes.creditCardAlertNegative),
                    negativeClickListener = { _, _ -> chatViewHolder.messageInput.setText(message) }
                )
                return
            }
            sendTextMessage(message, null)
            return
        }
        if (chat?.status == 7) {
            sendQuestion(message, null)
            clearPendingInput()
            refreshMessages()
            return
        }
        if (chat?.status == 6) {
            chatViewHolder.messageInput.setText("")
            sendNewQuestion(message, null)
            clearPendingInput()
            refreshMessages()
            return
        }
        // Only statuses 1 and 5 get past this block. Statuses 3 and 4 are reopened, or the message
        // is dropped when reopening is disabled, and every other status drops it.
        if (chat?.status != 1 && chat?.status != 5) {
            if (chat?.status != 4 && chat?.status != 3) {
                return
            }
            if (LiveChatUtil.isReopenEnabled()) {
                updateToolbarTitle()
                chat?.draft = ""
                chat?.attenderName = ""
                chat?.attenderEmail = ""
                chat?.attenderId = ""
                chat?.attenderImgKey = ""
                chatViewHolder.messageInput.setText("")
                val messageTime = sendReopenQuestion(message)
                chat?.lastmsgtime = messageTime
                // The local copy is marked as status 1 before it is synced and broadcast, so the
                // sync and the refresh broadcast carry the reopened chat with its attender fields
                // cleared.
                chat?.status = 1
                chat?.let { ConversationsDbHelper.syncConversation(it) }
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "refreshchat")
                intent.putExtra("chid", chat?.chid)
                ZohoLiveChat.getApplicationManager()?.application?.let { application ->
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
                }
                chat?.chid?.let { chatId ->
                    chatViewModel.deleteMessage(chatId, Message.MessageType.Feedback)
                    sendChatRequest(messageTime.toString(), message)
                }
            }
            return
        }
        if (LiveChatUtil.isFormContextStarted()) {
            sendInputValue(message)
            return
        }
        chat?.draft = ""
        chat?.question = message
        chat?.let { ConversationsDbHelper.syncConversation(it) }
        chatViewHolder.messageInput.setText("")
        val currentTime = ChatClock.now()
        val convId = chat!!.convID
        val visitorId = chat?.visitorid
        val chatId: String = chat!!.chid!!
        val chatMessage = MessageUtils.createMessage(
            chat, message, currentTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null,
            Message.MessageType.Text, Message.MessageStatus.Sending
        )!!
        // A chat with a real id that was not triggered gets the message directly. A temporary or
        // triggered chat goes through initiateChat instead.
        if (!chat?.chid.equals("temp_chid", ignoreCase = true) && chat?.isTriggeredChat == false) {
            sendMessageToChat(chat, chatMessage)
            return
        }
        // A chat with its department picked but no stored question (its consent was declined) takes
        // this text as its question, in the picked department.
        if (chat?.isTriggeredChat == false && chat?.deptid != null && chatViewModel.getQuestionBlocking(chatId) == null) {
            return showDepartmentListDialog(chat, message, null)
        }
        sendWithConsent(chat, chatMessage, true)
    }

    override fun onDepartmentSelected(department: Channel.Department) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showChatConsentDialog("") { _, _ ->
                chatViewModel.initiateChat(department.id)
            }
        } else {
            changeDepartment(department)
        }
    }

    fun updateQueueLayout() {
        var isQueueActive = false
        if (StringUtils.isNotNull(chat) && chat?.canShowQueueLayout() == true) {
            // The position is captured now, before the queue bar changes the layout. The posted
            // refresh then runs after that layout pass.
            val composingToSameChat = findLastVisiblePosition() == 0

            chatViewHolder.llQueue.visibility = View.VISIBLE
            chatViewHolder.llQueue.post {
                scrollToBottomIfNeeded(composingToSameChat)
            }
            // There are three display states. Reconnecting with no data gets centred text in the
            // reconnecting colour and no title. No data gets start-aligned text in the normal
            // colour and no title. With data, the padded number and the title are shown. Every
            // branch resets gravity and colour because the views keep them between calls.
            if (ChatRepository.dataReceivedFromSalesIQ.not() && ChatRepository.isChatReconnecting) {
                chatViewHolder.tvQueuePosition!!.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    it.layoutParams = layoutParams
                    it.setTextColor(
                        ColorUtils.getAttrColor(
                            it.context,
                            AttrResources.queue_position_reconnecting_color
                        )
                    )
                    chatViewHolder.tvQueueTitle.let { tvQueueTitle ->
                        ViewStyler.hide(
                            tvQueueTitle
                        )
                    }
                }
            } else if (ChatRepository.dataReceivedFromSalesIQ.not()) {
                chatViewHolder.tvQueuePosition!!.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.gravity = Gravity.START
                    it.layoutParams = layoutParams
                    it.setTextColor(
                        ColorUtils.getAttrColor(
                            it.context,
                            AttrResources.queue_position_color
                        )
                    )
                    chatViewHolder.tvQueueTitle.let { tvQueueTitle ->
                        ViewStyler.hide(
                            tvQueueTitle
                        )
                    }
                }
            } else {
                chatViewHolder.tvQueuePosition!!.let {
                    val layoutParams = it.layoutParams as LinearLayout.LayoutParams
                    layoutParams.gravity = Gravity.START
                    it.layoutParams = layoutParams
                    it.setTextColor(
                        ColorUtils.getAttrColor(
                            it.context,
                            AttrResources.queue_position_color
                        )
                    )
                }
                // The "00" pattern pads to at least two digits, so 3 shows as "03", 12 as "12" and
                // 123 as "123".
                val queuePosition = DecimalFormat("00").format(LiveChatUtil.getLong(chat?.queuePosition))
                chatViewHolder.tvQueueNumber.text = queuePosition
                chatViewHolder.tvQueueTitle.let { tvQueueTitle ->
                    ViewStyler.show(
                        tvQueueTitle
                    )
                }
            }
            // A countdown starts only when the start time, end time and queue position are all
            // above zero. Otherwise isQueueActive stays false and the queue bar is hidden again
            // below.
            if (chat?.queueStartTime!! > 0 && chat?.queueEndTime!! > 0 && chat?.queuePosition!! > 0) {
                // Wait time grows with the position in the queue
                val diff =
                    LiveChatUtil.getInteger(chat?.queuePosition!! * chat?.queueEndTime!!)

                // The product is narrowed to Int for the timer. For example, position 3 with end
                // time 60 gives 180.
                startCountDown(chat?.queueStartTime!!, diff.toInt())
                isQueueActive = true
            }

            // The bar was made visible above, so it is hidden again here and any running timer is
            // cancelled when no countdown started.
            if (isQueueActive.not()) {
                chatViewHolder.llQueue.visibility = View.GONE
                if (StringUtils.isNotNull(chatActionListener)) {
                    chatActionListener?.cancel()
                }
            }
        } else {
            chatViewHolder.llQueue.visibility = View.GONE
            if (StringUtils.isNotNull(chatActionListener)) {
                chatActionListener?.cancel()
            }
        }
        // The options menu is rebuilt on every call so it matches the current queue state.
        activity?.invalidateOptionsMenu()
    }

    private fun observeMessageStates() {
        lifecycleScope.launch {
            // collectLatest cancels handling of the previous value when a new one arrives.
            chatViewModel.replyMessageUId.collectLatest { selection ->
                messageActionListener?.replyMessage(selection)
            }
        }
        lifecycleScope.launch {
            chatViewModel.currentEditMessage.collectLatest { selection ->
                messageActionListener.let {
                    if (it?.editMessage(selection) == true) {
                        chatViewHolder.etMessage
                    }
                }
            }
        }
    }

    fun showDiscardDialog() {
        AlertDialogHelper.showDialog(
            context = context,
            message =  getString(StringRes.discard_dialog_message),
            positiveButtonText = getString(StringRes.discard_dialog_positive),
            positiveClickListener = { _, i ->
                onExitConfirmed(i)
            }
        )
    }

    override fun onTextChanged2(text: String) {
        // The keyboard is hidden before sending. When sending is not allowed, only a toast is
        // shown and the text is not sent.
        if (MessagingState.canSendMessage()) {
            if (StringUtils.isNotNull(chatViewHolder.etMessage)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.etMessage)
            }
            sendContextMessage(text, Message.MessageType.Text)
        } else {
            Toast.makeText(
                context,
                StringRes.message_send_unavailable,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun removeLayoutListener() {
        // The flag makes removal happen at most once per add and skips it when the listener was
        // never added.
        if (isLayoutListenerAdded) {
            chatViewHolder.chatRootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            isLayoutListenerAdded = false
        }
    }

    override fun openBotCardImage(item: Message) {
        // Any Throwable from building or starting the intent is logged instead of propagating.
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.etMessage)
            val intent = Intent(
                context,
                ViewBotCardImageActivity::class.java
            )
            intent.putExtra("IMAGEDNAME", DisplayNameFormatter.getInstance().format(item.displayName).toString())
            intent.putExtra("IMAGETIME", item.serverTime)
            intent.putExtra("IMAGEID", item.id)
            intent.putExtra("IMAGEURI", item.meta?.displayCard?.image)
            startActivity(intent)
        } catch (exp: Throwable) {
            LiveChatUtil.log(exp)
        }
    }

    private fun sendNewQuestion(message: String, agent: RespondedMessage? = null) {
        // A started form context takes priority and only shows the discard dialog. Without chat
        // permission the question is kept through sendDraftOrNothing after status 5 is synced.
        if (PermissionUtil.isPermitted(PermissionType.Chat) && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showDiscardDialog()
        } else if (!PermissionUtil.isPermitted(PermissionType.Chat)) {
            chat?.status = 5
            chat?.let { ConversationsDbHelper.syncConversation(it) }
            sendDraftOrNothing(chat, message, agent)
        } else {

            if (chat != null) {
                // Falls back to the fragment's own conversationId when the chat has none.
                val convId = chat?.convID ?: conversationId

                if (PermissionUtil.isChatAllowed(convId, chat?.deptid, chat?.isTriggeredChat.orFalse())) {
                    run {
                        if (chat?.deptid == null || chat?.departmentName == null) {
                            // The department is filled in only when id or name is missing, from
                            // the first entry returned. The entry is cast to Channel.Department.
                            val dept = (DepartmentHelper.getDepartments(
                                true,
                                chat?.deptid, chat?.convID
                            )[0]) as Channel.Department
                            chat?.deptid = dept.id
                            chat?.departmentName = dept.name
                        }
                    }

                    chat?.question = message
                    chat?.status = 5
                    chat?.let { ConversationsDbHelper.syncConversation(it) }

                    val time = ChatClock.now()
                    val msg = MessageUtils.createMessage(
                        chat, message, time,
                        LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), null,
                        Message.MessageType.Question, Message.MessageStatus.Sending
                    )!!.copy(respondedMessage = agent)
                    chatViewModel.addMessageAsync(msg, findLastVisiblePosition() == 0)

                    sendWithConsent(chat, msg, false)
                } else {
                    chat?.draft = ""
                    chat?.status = 5
                    chat?.question = message
                    chat?.let { ConversationsDbHelper.syncConversation(it) }

                    var preChatMsg: Message? = MessageUtils.createMessage(
                        chat,
                        message,
                        ChatClock.now(),
                        LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(),
                        null,
                        Message.MessageType.Question,
                        Message.MessageStatus.Sent
                    )
                    if (preChatMsg != null) {
                        preChatMsg = preChatMsg.copy(respondedMessage = agent)
                    }

                    // Conversation-type forms take over the pre-chat message. It is not added to
                    // the list here and sendFormMessage is skipped.
                    val channel = ChatContextProvider.currentChannel()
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

    override fun onInputAction(message: String, repliedMessageType: Message.MessageType?, repliedMessageContent: Any?, repliedMessageId: String?)
    {
        // A reply reference is built only when at least one reply field is non-null.
        val agent: RespondedMessage? =
            if (repliedMessageType == null && repliedMessageContent == null && repliedMessageId == null) {
                null
            } else {
                RespondedMessage(type = repliedMessageType, id = repliedMessageId, value = repliedMessageContent)
            }

        if (chat != null) {
            if (chatViewHolder.getMessageInput() != null) {
                LiveChatUtil.hideKeyboard(chatViewHolder.getMessageInput())
            }

            // Only status 2 and status 6 act on input. Any other status just hides the keyboard.
            if (chat?.status == 2) {
                sendTextMessage(message, agent)
                return
            }
            if (chat?.status == 6) {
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
                        buttonColor = ColorUtils.getColor(getContext(), AttrResources.dialog_positive_button_color),
                        cancelListener = { dialogInterface -> onConsentCancel(this, message, dialogInterface) }
                    )
                    return
                }
                // Replies go through sendNewQuestion so the reply reference is kept. Plain text
                // starts the chat directly.
                if (agent != null) sendNewQuestion(message, agent)
                else sendQuestion(message)
                updateQueueLayout()
            }
        }
    }

    /**
     * An option of the attachment chooser was tapped: the chooser closes and the option's picker
     * opens (photos and videos, or any file). The screenshot option pictures the host's screen beneath
     * the chat as it shows now, and hands it to the same preview as a picked image.
     */
    private fun onAttachmentOptionSelected(adapter: AttachmentOptionsAdapter, fragment: ChatFragment, position: Int) {
        fragment.dialog2?.dismiss()
        when (adapter.getOption(position)?.iconResId) {
            DrawableResources.ic_attachment_media -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
                fragment.attachmentLauncher.launch(intent)
            }
            DrawableResources.ic_attachment_file -> fragment.openFilePicker()
            DrawableResources.ic_attachment_screenshot -> app.lifecycle.ActivityLifecycleTracker.getInstance().getPreviousActivity()?.window?.decorView?.let { screen ->
                val png = java.io.ByteArrayOutputStream().also { screen.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
                fragment.uploadFile("Screenshot.png", "image/png", png.inputStream(), png.size.toLong())
            }
            else -> LiveChatUtil.log("Attachment option $position has no picker")
        }
    }

    /** The visitor accepted the chat consent: it is kept, and the question goes out as it does without one. */
    private fun onConsentPositive(
        fragment: ChatFragment,
        agent: RespondedMessage?,
        message: String,
        dialogInterface: DialogInterface,
        which: Int,
    ) {
        fragment.saveGdprConsent()
        if (agent != null) fragment.sendNewQuestion(message, agent) else fragment.sendQuestion(message)
        fragment.updateQueueLayout()
    }

    /** The visitor cancelled the chat consent: nothing is sent and the text goes back into the input. */
    private fun onConsentCancel(fragment: ChatFragment, message: String, dialogInterface: DialogInterface) {
        fragment.setEditTextAndSelectEnd(fragment.chatViewHolder.msgEditText, message)
    }

    /** The visitor chose to discard the running form: it ends, so typed text starts no more form questions. */
    private fun onExitConfirmed(which: Int) {
        LiveChatUtil.setFormContextCompleted()
        refreshInputBar(false)
    }

    /** Shows the restricted-input bar in place of the message input ([restricted]), or the input again. */
    private fun toggleInputRestriction(restricted: Boolean) {
        chatViewHolder.restrictedInputLayout().visibility = if (restricted) View.VISIBLE else View.GONE
        chatViewHolder.getInputLayout().visibility = if (restricted) View.GONE else View.VISIBLE
    }

    /** Puts the input bar back after a recording is cancelled: the recording bar goes, the input's actions return. */
    private fun resetVoiceUI() {
        chatViewHolder.recordingLayout.visibility = View.GONE
        chatViewHolder.inputActionsLayout.visibility = View.VISIBLE
        chatViewHolder.slideToCancelLayout.x = 0f
        chatViewHolder.slideToCancelLayout.alpha = 1f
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
            val visitorId = ConversationExtrasStore.getExtras(visitorKey)
            val newChat = SalesIQChat(conversationId,
                chatId,
                null,
                ChatClock.now(),
                1,
                SalesIQChat.ChatType.Chat
            )
            newChat.deptid = departmentId
            newChat.departmentName = departmentName
            newChat.isTopSyncCompleted = true
            newChat.extras = (
                visitorId?.let { v ->
                    SalesIQChat.Extras(SalesIQChat.Extras.Attributes(v.name, v.additionalInfo, v.encodedDisplayPicture, v.customSecretFields))
                }
            )
            newChat.question = message
            newChat.lastmsgtime = ChatClock.now()
            // When consent is required the new chat is only kept in memory as this.chat, not
            // synced. Without consent it is synced, but this.chat is not set here.
            if (!LiveChatUtil.requireChatGDPRConsent()) ConversationProvider.syncConversation(newChat)
            else this.chat = newChat

            sendDraftOrNothing(newChat, message, null)
            updateQueueLayout()
            refreshMessages()
            return
        }

        // Each status has its own path and returns: 2 sends now, 7 continues, 6 starts, 3 and 4
        // reopen, and 1 and 5 send as pending. Any other status does nothing.
        if (iChat.status == 2) {
            // A message that looks like a card number is held until the user picks an option in
            // the warning dialog. The dialog handlers decide whether it is sent.
            if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(message)) {
                dialog = AlertDialogHelper.showDialog(
                    context = getContext(),
                    message = getString(StringRes.credit_card_warning_message),
                    positiveButtonText = getString(StringRes.credit_card_warning_positive),
                    positiveClickListener = { dialogInterface, which ->
                        onSendMaskedQuestionClicked(message, dialogInterface, which)
                    },
                    negativeButtonText = getString(StringRes.credit_card_warning_negative),
                    negativeClickListener = { dialogInterface, which ->
                        onSendOriginalQuestionClicked(message, dialogInterface, which)
                    }
                )
                return
            }
            sendMessage(message)
            return
        }
        if (iChat.status == 7) {
            chatViewHolder.getMessageInput().setText("")
            sendQuestion(message, null)
            updateQueueLayout()
            refreshMessages()
            return
        }
        if (iChat.status == 6) {
            chatViewHolder.getMessageInput().setText("")
            sendNewQuestion(message, null)
            updateQueueLayout()
            refreshMessages()
            return
        }
        if (iChat.status == 4 || iChat.status == 3) {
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
                currentChat.draft = ""
                currentChat.attenderName = ""
                currentChat.attenderEmail = ""
                currentChat.attenderId = ""
                currentChat.attenderImgKey = ""
            }
            chatViewHolder.getMessageInput().setText("")
            LiveChatUtil.hideKeyboard(chatViewHolder.getMessageInput())
            val currentTime: Long = sendReopenQuestion(message)
            val activeChat = chat
            if (activeChat != null) {
                activeChat.lastmsgtime = currentTime
            }
            val activeChat2 = chat
            if (activeChat2 != null) {
                activeChat2.status = 1
            }
            ConversationProvider.syncConversation(chat)
            val refreshIntent = Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                putExtra("chid", chat?.chid)
            }
            val appManager = ZohoLiveChat.getApplicationManager()
            val appContext = appManager?.getApplication()
            if (appContext != null) {
                // The refresh broadcast goes out only when the application instance is available.
                LocalBroadcastManager.getInstance(appContext)
                    .sendBroadcast(refreshIntent)
            }
            val refreshedChat = chat
            if (refreshedChat != null) {
                // Old Feedback messages are removed and the visitor request is submitted only when
                // a chid exists. The send time is passed as a string.
                refreshedChat.chid?.let { chatId ->
                    chatViewModel.deleteMessage(chatId, Message.MessageType.Feedback)
                    sendChatRequest(currentTime.toString(), message)
                }
            }
            return
        }

        if (iChat.status == 1 || iChat.status == 5) {
            chat?.draft = ""
            if (!LiveChatUtil.requireChatGDPRConsent()) ConversationProvider.syncConversation(chat)
            val time = ChatClock.now()
            // msg stays null when the chat has no chid, so the question saved below is null too.
            var msg: Message? = null
            val cid = chat?.chid
            if (cid != null) {
                msg = MessageUtils.createMessage(
                    chat, message, time, LiveChatUtil.getAnnonID(),
                    LiveChatUtil.getVisitorName(), null,
                    Message.MessageType.Question, Message.MessageStatus.Sending
                )
            }
            chat?.question = msg?.content
            // chat?.getChid() may be null, and a null id counts as "not temp_chid" here. A direct
            // send happens only for a real chid on a chat whose isTriggeredChat() is false.
            // Temp-id, triggered or null chats fall through to sendWithConsent with true.
            if (
                !chat?.chid.equals("temp_chid", ignoreCase = true)
                && chat?.isTriggeredChat == false
            ) {
                chatViewHolder.getMessageInput().setText("")

                if (msg != null) sendMessageToChat(chat!!, msg)
                return
            }
            sendWithConsent(chat, msg, true)
        }
    }

    private fun sendChatRequest(messageId: String, message: String) {
        ChatRequest(
            messageId, chat?.visitorid,
            message, chat?.chid,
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
            scrollToBottom()
        }
    }

    private fun setupWindowInsets() {
        // The insets listener is attached only when a root view exists and the keyboard is hidden.
        if (getRootView() != null && !isKeyboardVisible()) {
            val rootView = getRootView()!!
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                onApplyWindowInsets(view, insets)
            }
        }
    }

    override fun openInlineForm() {
        val fragment: Fragment = FormFragment()

        // The result listener is registered before the form is added, so a result is not missed.
        // Tied to this fragment's lifecycle, it is delivered only while the fragment is started
        // and is dropped on destroy.
        parentFragmentManager.setFragmentResultListener(FORM_REQUEST_KEY, this) { requestKey, result: Bundle ->
            // The form's answer goes out as the chat input's answer to the form's question does.
            result.getString("answer")?.let { sendInputValue(it) }
            onChatFragmentResult(requestKey, result)
        }
        val bundle = Bundle()
        bundle.putString("chid", chat?.chid)
        bundle.putString("acknowledgement_key", chat?.convID)
        bundle.putBoolean("is_inline_form", true)
        // The form's fields: the inline form message's meta, as FormFragment reads it, and its question.
        val inlineForm = chatViewModel.messagesStateFlow.value.lastOrNull { it.messageType == Message.MessageType.InlineForm }
        bundle.putString("data", gson.toJson(inlineForm?.meta))
        bundle.putString("question", inlineForm?.content)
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
                .commit()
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

    override fun setTimerText(time: Long) {
        if (!ChatRepository.isChatReconnecting) {
            // Remaining time as hh:mm:ss, followed by the unit of its largest part
            val f: NumberFormat = DecimalFormat("00")
            // Seconds are shown only when the hour part is zero, so 3,725,000 ms gives "01:02"
            // with the hour unit, 125,000 ms gives "02:05" with the minute unit, and 45,000 ms
            // gives "45" with the seconds unit.
            val hour = time / 3600000
            val min = (time / 60000) % 60
            val sec = (time / 1000) % 60
            var timerText = ""
            if (hour != 0L) {
                timerText += f.format(hour)
            }
            if (min != 0L) {
                if (hour != 0L) {
                    timerText += ":"
                }
                timerText += f.format(min)
            }
            if (sec != 0L && hour == 0L) {
                if (min != 0L) {
                    timerText += ":"
                }
                timerText += f.format(sec)
            }
            val applicationManager = ZohoLiveChat.getApplicationManager()
            val applicationContext = applicationManager?.getApplication()?.applicationContext
            if (hour != 0L) {
                timerText = timerText + " " + applicationContext?.getString(
                    StringRes.Y4)
            } else if (min != 0L) {
                timerText = timerText + " " + applicationContext?.getString(
                    StringRes.Z4)
            } else if (sec != 0L) {
                timerText = timerText + " " + applicationContext?.getString(
                    StringRes.b5)
            }
            val sb = SpannableStringBuilder()
            // Under one second the text is empty, and the existing message text is left as it is.
            if (timerText.length > 0 && applicationContext != null) {
                sb.append(applicationContext.resources?.getString(StringRes.n, timerText))
                val timeStartIndex = sb.toString().indexOf(timerText)
                // StyleSpan(1) is bold, and 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at
                // either edge is not styled.
                sb.setSpan(StyleSpan(1), timeStartIndex, timeStartIndex + timerText.length, 33)
                // The bold span covers the first match of timerText, while the colour span covers
                // the last timerText.length characters of the formatted string.
                sb.setSpan(ForegroundColorSpan(chatViewHolder.rootView.context.getAttrColor(AttrResources.k1)), sb.length - timerText.length, sb.length, 33)
                chatViewHolder.messageText.text = sb
                chatViewHolder.messageText.setTextColor(
                    ColorUtils.getColor(chatViewHolder.messageText.context, AttrResources.k1)
                )
            }
        }
    }

    fun showLeaveChatDialog() {
        val fs = if (ChatFlowController.isFormPending()) {
            // The form-specific text is used only when a form is pending for this chat's visitor.
            if (ChatFlowController.getVisitorId() == chat?.visitorid) StringRes.N4 else StringRes.I0
        } else {
            StringRes.I0
        }
        val ms = getString(fs)
        val fce = ForegroundColorSpan(ColorUtils.getColor(context, android.R.attr.textColorPrimary))
        val msg = SpannableStringBuilder(ms)
        msg.setSpan(fce, 0, ms.length, 33)

        val context = context
        // Same condition as the message text above, so the button label always matches the
        // message.
        val chatAction = if (ChatFlowController.isFormPending()) {
            if (ChatFlowController.getVisitorId() == this.chat?.visitorid) StringRes.w4 else StringRes.A2
        } else {
            StringRes.A2
        }
        val str: String? = getString(chatAction)
        val colour = ColorUtils.getColor(getContext(), AttrResources.w1)
        val chatFrag = this
        this.dialog = AlertDialogHelper.show(
            context,
            message = msg,
            positiveButtonText = str,
            positiveButtonListener = { dialogInterface, which -> handleLeaveConfirm(dialogInterface, which) },
            positiveButtonColor = colour,
            negativeButtonText = getString(StringRes.N1))
    }

    fun resetChatViewState() {
        refreshInputBar(false)
        chatViewHolder.contentLayout.x = 0.0f
        chatViewHolder.contentLayout.alpha = 1.0f
        chatViewHolder.loadingView.visibility = View.GONE
        chatViewHolder.replyView.visibility = View.VISIBLE
        // A zero duration makes the scale reset take effect at once.
        chatViewHolder.avatarImage.animate().scaleX(1.0f).setDuration(0L).start()
        chatViewHolder.avatarImage.animate().scaleY(1.0f).setDuration(0L).start()
    }

    fun showCountDialog2(pendingCount: Int, clickListener: DialogInterface.OnClickListener) {
        val message = String.format(getString(StringRes.n3), pendingCount)
        val alertDialog = AlertDialogHelper.show(
            getContext(),
            message = message,
            positiveButtonText = getString(StringRes.X2),
            positiveButtonListener = clickListener,
            negativeButtonText = getString(StringRes.W2))
        // Replaces the stored dialog reference with this one.
        this.dialog = alertDialog
    }

    override fun openFile(file: File) {
        val intent = Intent("android.intent.action.VIEW")
        // Grants the opening app read access to the content URI.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val mContext = activity
        var mFileUri: Uri? = null
        mContext?.let {
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws. With no activity the URI stays null, and no intent is started.
            mFileUri = FileProvider.getUriForFile(it, it.packageName + ".siqfileprovider", file)
        }
        var mimeType: String? = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.name))
        if (mimeType == null) {
            mimeType = "*/*"
        } else if (mimeType.startsWith("text/")) {
            mimeType = "text/*"
        }
        intent.setDataAndType(
            mFileUri,
            mimeType
        )
        try {
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity, StringRes.z0, 0).show()
        }
    }

    fun getFileSize(attachmentUri: Uri): Long {
        val context = context
        val info = context?.let { DocumentInfo.from(it, attachmentUri) }
        // -1 means the size is unknown and is returned when neither source gives a size.
        var fileSize = -1L

        if (info != null && info.exists() && !info.isVirtual()) {
            fileSize = info.size()
        }
        // Virtual or missing documents fall through to the provider's "_size" column.
        if (fileSize == -1L) {
            val contentResolver = activity?.contentResolver
            val cursor = contentResolver?.query(attachmentUri, arrayOf("_size"), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                fileSize = cursor.getLong(cursor.getColumnIndex("_size"))
            }
            cursor?.close()
        }
        return fileSize
    }

    override fun openImageViewer(imageView: ImageView, message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
            val mBundle = Bundle()
            mBundle.putString("chat_id", chat?.chid)
            mBundle.putString("message_id", message.id)
            mBundle.putString("file_path", message.extras?.localFilePath)
            // A server time of zero or less is treated as missing, and the client time is used.
            val time = message.serverTime?.takeIf { it > 0L }
                ?: message.clientTime.orZero()
            mBundle.putLong("time", time)
            var senderName = message.sender
            // Senders starting with "$" get a fixed display name. If that string cannot be read,
            // no display_name is sent.
            if (senderName?.startsWith("$") == true && StringUtils.isNotNull(context)) {
                senderName = context?.resources?.getString(StringRes.A1)
                senderName?.let { mBundle.putString("display_name", it) }
            } else {
                mBundle.putString(
                    "display_name", DisplayNameFormatter.getInstance().format(
                        message.displayName
                    ).toString()
                )
            }
            message.attachment?.fileName?.let {
                mBundle.putString("file_name", it)
            }

            imageViewerLaunched = true
            // Only the on-screen part of the image is kept as the clip and passed as "clip_rect",
            // so the transition starts from what is visible.
            val clipBounds = Rect()
            imageView.getLocalVisibleRect(clipBounds)
            imageView.clipBounds = clipBounds
            avatarView = imageView

            val activity = activity
            activity?.let {
                val intent = Intent(
                    getActivity(),
                    MobilistenImageViewerActivity::class.java
                )
                intent.putExtras(mBundle)
                intent.putExtra("clip_rect", clipBounds)
                activity.startActivity(
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(
                        getActivity(), imageView, "chatImageTransition"
                    )
                        .toBundle()
                )
            }
        } catch (e: Exception) {
            // Any failure is only logged, so imageViewerLaunched may already be true without a
            // viewer opening.
            LiveChatUtil.log(e)
        }
    }

    fun startCountdown(attachmentDatetime: Long, attachmentLifespan: Long) {
        val diff = LiveChatUtil.getTimeRemaining(attachmentDatetime, LiveChatUtil.getInteger(attachmentLifespan))
        if (StringUtils.isNotNull(this.footerViewHolder)) {
            // Cancels the previous countdown first, so only one holder ticks at a time.
            footerViewHolder?.cancel()
        }

        if (diff > 0) {
            // diff is in seconds and the holder takes milliseconds with a 1000 ms tick, so diff 90
            // gives a 90,000 ms countdown that ticks every second.
            footerViewHolder = AttachmentViewHolder(this.chat?.chid, (diff * 1000).toLong(), 1000L)
            footerViewHolder?.setListener(this)
            footerViewHolder?.start()
            ChatTracker.track(this.chat)
        } else if (StringUtils.isNotNull(this.chat)) {
            // With no time left, status 2 skips the transcript load, and a null chat does nothing
            // at all.
            if (this.chat?.status == 2) {
                return
            }
            TranscriptLoader(
                this.chat?.visitorid,
                true
            ).start()
        }
    }

    fun reloadChat(chat: SalesIQChat) {
        hideKeyboardAndInput()
        sendProactiveQuestion(chat)
    }

    fun changeDepartment(mDepartment: Channel.Department) {
        if (AppStyle.isChatEnabled() && StringUtils.isNotNull(chat)) {
            if (StringUtils.isNotNull(chatViewHolder.inputField)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.inputField)
            }
            chat?.deptid = mDepartment.id
            chat?.departmentName = mDepartment.name
            // The department is stored and synced before the context message is sent.
            ConversationProvider.syncConversation(chat)
            sendContextMessage(mDepartment.name, Message.MessageType.Text)
        } else {
            Toast.makeText(context, StringRes.s, 0).show()
        }
    }

    inner class ChatScrollListener : RecyclerView.OnScrollListener() {
        private var lastVisibleIndex = 0
        private var totalItemCount = 0
        private var previousCount = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val lastVisiblePosition = findLastVisiblePosition()
            // Position 0 is the newest end of the list, so reaching it discards the saved scroll
            // history.
            if (lastVisiblePosition == 0) {
                getScrollHistory().clear()
                if (isKeyboardVisible()) {
                    scrollToBottom(recyclerView)
                    shouldScrollToBottom = false
                }
            }
            // The listener is removed and the flags reset on the first scroll after sending in a
            // new chat, so this runs once per send.
            if (isNewChat() && isSending()) {
                chatViewHolder.getMessageEditText().viewTreeObserver.removeOnGlobalLayoutListener(
                    globalLayoutListener
                )
                setSending(false)
                setScrolledToBottom2(false)
            }
            if (unreadCount != null) {
                var position = linearLayoutManager?.findLastCompletelyVisibleItemPosition()
                // A position of -1 counts as none, so the second layout-manager value is used
                // instead.
                if (position?.let { it == -1 } == true) {
                    position = null
                }
                val firstVisiblePosition = position?.let { it }
                    ?: linearLayoutManager?.findLastVisibleItemPosition().let {
                        StringUtils.toIntOrZero(if (it == -1) null else it)
                    }
                LiveChatUtil.log("${unreadCount} ${linearLayoutManager?.findLastCompletelyVisibleItemPosition()} ${linearLayoutManager?.findFirstCompletelyVisibleItemPosition()} ${linearLayoutManager?.findLastVisibleItemPosition()} ${linearLayoutManager?.findFirstVisibleItemPosition()} final: $firstVisiblePosition $lastVisiblePosition")
                // The unread banner is hidden once the unread position lies within the two
                // layout-manager values, each null taken as 0, or equals the first visible
                // position.
                if (unreadCount?.let {
                        IntRange(
                            StringUtils.toIntOrZero(
                                linearLayoutManager?.findFirstVisibleItemPosition()
                            ),
                            StringUtils.toIntOrZero(
                                linearLayoutManager?.findLastVisibleItemPosition()
                            )
                        ).contains(
                            it
                        )
                    } == true) {
                    ViewStyler.setGone(getBottomLayout())
                    setSelectedIndex(null)
                } else if (unreadCount == firstVisiblePosition) {
                    ViewStyler.setGone(getBottomLayout())
                    setSelectedIndex(null)
                }
            }
            // Away from the newest end, the scroll-to-bottom button appears only while more is
            // loading. At the end, or with no items, it is hidden and a pending scroll is set.
            if (StringUtils.isGreaterThan(messageAdapter?.itemCount, 0) && StringUtils.toIntOrZero(
                    lastVisiblePosition
                ) > 0
            ) {
                if (isLoadingMore()) {
                    setPendingScroll2(false)
                    chatViewHolder.getScrollToBottomButton().show()
                }
            } else {
                setPendingScroll2(true)
                chatViewHolder.getScrollToBottomButton().hide()
            }
            if (chatViewModel.isMessagesReceivedAfterFirstApi()) {
                totalItemCount =
                    StringUtils.toIntOrZero(
                        linearLayoutManager?.itemCount
                    )
                previousCount =
                    StringUtils.toIntOrZero(
                        linearLayoutManager?.childCount
                    )
                lastVisibleIndex =
                    StringUtils.toIntOrZero(
                        linearLayoutManager?.findLastVisibleItemPosition()
                    )

                val messages = chatViewModel.messagesStateFlow.value

                // Picks the oldest shown message of the server's pages (one with a sequenceId, the
                // local question has none): the page before it comes next. Null times sort first,
                // and an empty or null list gives null.
                val fetchMessage = messages
                    ?.filter { it.sequenceId != null }
                    ?.sortedWith(compareBy { it.serverTime })
                    ?.firstOrNull()

                // Check if we should make the API call
                val shouldMakeApiCall =
                    !chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop &&
                            (StringUtils.isNotNull(chat?.visitorid) || chat?.status == 7) &&
                            (lastVisibleIndex == totalItemCount - 1 ||
                                    lastVisibleIndex == totalItemCount - 10) &&
                            ((StringUtils.isNotNull(fetchMessage?.serverTime) &&
                                    (fetchMessage?.sequenceId ?: -1L).let { it == -1L || it > 1L }) ||
                                    !isFormSubmitted())

                if (shouldMakeApiCall) {
                    // The !! cannot throw here, because shouldMakeApiCall needs a non-null
                    // visitorid or status 7, and both need chat to be non-null.
                    chatViewModel.syncMessagesTranscript(
                        convId = chat?.convID,
                        visitorId = chat?.visitorid,
                        chatId = chat!!.chid!!,
                        rChatId = chat?.rchatid,
                        toTime = fetchMessage?.serverTime,
                        type = usecases.SyncMessagesUseCase.SyncType.Top
                    )

                    hasPendingUpdate = true
                }
            }
            setScrolledToBottom(findLastVisiblePosition() == 0)
        }
    }

    inner class DraftSaveHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            if (chat == null) {
                // While no chat is loaded, the check retries every 3 s instead of sending.
                sendEmptyMessageDelayed(0, 3000)
                return
            }

            val message = chatViewHolder.getMessageEditText().text.toString().trim()
            // The trimmed text is sent only when it differs from the search query (ignoring case)
            // and from the stored draft, and no message is being edited.
            if (!getSearchQuery().equals(message, ignoreCase = true) &&
                chatViewModel.currentEditMessage.value == null &&
                message != chat?.draft?.trim()
            ) {
                TranscriptRequest(
                    chat?.visitorid,
                    message,
                    LiveChatUtil.getSID(),
                    chat?.chid
                ).execute()
                chatIdentifier = message
            }

            // Reschedules itself, so drafts are checked every 3 s until the messages are removed.
            sendEmptyMessageDelayed(0, 3000)
        }
    }

    fun saveDraft() {
        if (StringUtils.isNotNull(chat) && chat?.status != 4) {
            if (!LiveChatUtil.requireChatGDPRConsent()) {
                // The draft stores the untrimmed text. It is never saved for status 4 or when GDPR
                // consent is required.
                chat?.apply {
                    draft = chatViewHolder.getMessageEditText().text.toString()
                }
                chatViewModel.saveDraft(chat?.draft)
            }
        }
    }

    private fun startConversation(chat: SalesIQChat) {
        // A conversation starts only with a department id. Otherwise a long toast is shown.
        if (StringUtils.isNotNull(chat.deptid)) {
            conversationId = chat.convID
            chatViewModel.startNewConversation(
                chat.convID,
                chat.deptid!!,
                chat.status,
                chat.attenderEmail,
                chat.attenderId,
                chat.isBotAttender
            )
        } else {
            LiveChatUtil.log("Department Id is Null")
            Toast.makeText(context, getString(StringRes.department_missing), Toast.LENGTH_LONG).show()
        }
    }

    inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Each tick is 100 ms, so the counter reaches the text limit after about limit × 100
            // ms of loaded time.
            if (getChatPosition() <= getTextLimit() && isMessageLoaded) {
                val utc = TimeZone.getTimeZone("UTC")
                // Elapsed milliseconds are formatted in UTC so no zone offset shifts them. For
                // example, 65,430 ms shows as "1:05.430", and minutes wrap after 59.
                val simpleDateFormat = SimpleDateFormat(
                    "m:ss.SS",
                    Locale.getDefault()
                )
                simpleDateFormat.timeZone = utc
                val textLimitText = simpleDateFormat.format(Date(System.currentTimeMillis() - getStartTimestamp()))
                chatViewHolder.getTimerTextView().text = textLimitText
                setChatPosition(getChatPosition() + 1)
                messageHandler?.sendEmptyMessageDelayed(0, 100)
            }

            // At the limit, a synthetic ACTION_UP is sent to the record button, as if it had been
            // released.
            if (getChatPosition() >= getTextLimit()) {
                try {
                    val dispatchTouchEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0f, 0f, 0
                    )
                    chatViewHolder.getRecordButton().dispatchTouchEvent(dispatchTouchEvent)
                } catch (exception: Exception) {
                    LiveChatUtil.log(exception)
                }
            }
        }
    }

    /** [showDepartmentListDialog] under the name these callers use: the question goes to the chat's department, or the visitor picks one. */
    private fun sendDraftOrNothing(chat: SalesIQChat?, message: String, respondedMessage: RespondedMessage?) =
        showDepartmentListDialog(chat, message, respondedMessage)

    /** The server refused the message [messageId] with [code]: it is shown as failed. */
    private fun updateMessageStatus(messageId: String, code: Int) {
        LiveChatUtil.log("Message $messageId not sent, code $code")
        chatViewModel.updateMessageStatus(chat?.chid, messageId, Message.MessageStatus.Failure)
    }

    fun hideKeyboardAndInput() {
        LiveChatUtil.hideKeyboard(chatViewHolder.msgEditText)
        hideChatViews()
    }

    private fun isNewChat(): Boolean = isFirstLaunch

    private fun isSending(): Boolean = messageSent

    private fun setSending(sending: Boolean) {
        messageSent = sending
    }

    private fun getBottomLayout(): View = chatViewHolder.bottomActionsLayout

    private fun setSelectedIndex(index: Int?) {
        highlightedPosition = index
    }

    private fun isFormSubmitted(): Boolean = !formPending

    private fun setScrolledToBottom(scrolledToBottom: Boolean) {
        isAtBottom = scrolledToBottom
    }

    /** The text last sent as the visitor's typing draft. */
    private fun getSearchQuery(): String = chatIdentifier

    /** Voice note ticks (100 ms each) counted so far, the limit of ticks, and when recording began. */
    private fun getChatPosition(): Long = messageCount.toLong()

    private fun setChatPosition(position: Long) {
        messageCount = position.toInt()
    }

    // No part of the screen sets limitCount: unset (0), a voice note has no length limit.
    private fun getTextLimit(): Int = limitCount.takeIf { it > 0 } ?: Int.MAX_VALUE

    private fun getStartTimestamp(): Long = duration ?: 0L

    /** The acknowledgement key of the chat this screen waits on. */
    internal val ackKey: String?
        get() = acknowledgementKey

    /** The end-chat countdown, the waiting countdown and the bot-trigger waiting job. */
    internal val endTimer
        get() = chatActionListener

    internal fun getChatTimer() = footerViewHolder

    internal val waitingJob: Job?
        get() = coroutineJob

    internal fun getOpenDialog(): AlertDialog? = dialog

    internal fun setCurrentDialog(dialog: AlertDialog?) {
        this.dialog = dialog
    }

    private var chatEnabled = true

    internal fun setChatEnabled(enabled: Boolean) {
        chatEnabled = enabled
    }

    internal fun isChatEnabled(): Boolean = chatEnabled

    internal fun setTitle() = updateToolbarTitle()

    internal fun showKeyboardInChat() = requestMessageInputFocus()

    internal fun showConnectedBanner(isCalled: Boolean, name: String?) = showAttenderHint(isCalled, name)

    /** Forgets the messages waiting to be sent and the highlighted ones. */
    internal fun clearMessages() {
        pendingMessageIds.clear()
        highlightedMessageIds.clear()
    }

    /** Opens the chat of the acknowledgement key [key] on this screen. */
    internal fun restoreChat(key: String?) {
        if (key == null) return
        acknowledgementKey = key
        conversationId = key
        loadCurrentChat()
    }

    /** The open chat was deleted from the device (e.g. after the visitor data was cleared): the screen closes. */
    internal suspend fun validateConversationForDeletion() {
        val current = chat ?: return
        val stored = withContext(Dispatchers.IO) { LiveChatUtil.getChatWithAnyId(current.convID ?: current.chid) }
        if (stored == null) {
            activity?.finish()
        }
    }

    /** Resets the message actions; with [refresh] (a restart) it also forgets the open chat, so the next message starts a new one, and redraws the list. */
    fun resetChatState(refresh: Boolean = true) {
        chatViewModel.resetMessageActionState()
        // On open (no refresh) the chat just loaded stays; a restart forgets it and shows the empty list.
        if (!refresh) return
        chat = null
        chatId = null
        conversationId = null
        acknowledgementKey = null
        refreshMessages()
    }

    /** Forgets the picked attachment. */
    fun clearUploadState() {
        attachmentUri = null
        attachmentPending = false
    }

    /** Shows the picked file [fileName] ([mimeType], [fileSize] bytes) for the visitor to send. */
    fun uploadFile(fileName: String?, mimeType: String?, inputStream: InputStream?, fileSize: Long) {
        inputStream ?: return
        showMediaPreview(fileName, mimeType, inputStream, fileSize)
    }

    /** Sends the failed message again; a file over the size limit shows the limit instead. */
    fun retryMessage(message: Message) {
        chatViewModel.retrySendingMessage(message) { isFileTooLarge ->
            if (isFileTooLarge) showFileSizeLimitDialog(false, null)
        }
    }

    /**
     * A result forwarded from [onActivityResult] by its request code: 302 reports that the camera
     * permission's dialog was closed, so the camera opens when the visitor has granted it meanwhile.
     * Other codes need nothing more on this screen.
     */
    private fun activityResultTask(requestCode: Int) {
        if (requestCode != 302) return
        val ctx = context ?: return
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        }
    }

    /**
     * Follows the view model's reply and edit state on the input bar. A fresh view (isTypingVisible
     * still false) shows again the reply or edit bar the view model kept, e.g. after the screen was
     * recreated; once the bar has been bound on this view, the picked action binds it itself.
     */
    private val messageActionListener = object {
        fun replyMessage(uniqueId: String?) {
            if (uniqueId == null && chatViewModel.currentEditMessage.value == null) collapseEditReply()
            if (uniqueId == null || isTypingVisible) return
            val message = chatViewModel.messagesStateFlow.value.firstOrNull { it.uniqueID == uniqueId } ?: return
            bindReplyOrEditState(MessageOperation.MessageOperationData(message, MessageAction.Reply))
        }

        /** True when the bar now shows [message] being edited. */
        fun editMessage(message: Message?): Boolean {
            if (message == null && chatViewModel.replyMessageUId.value == null) collapseEditReply()
            if (message == null || isTypingVisible) return false
            bindReplyOrEditState(MessageOperation.MessageOperationData(message, MessageAction.Edit))
            return true
        }
    }

    /** Neither a reply nor an edit is left (sent or cancelled): the bar shrinks back to nothing. */
    private fun collapseEditReply() {
        if (!isTypingVisible) return
        isTypingVisible = false
        val layout = chatViewHolder.replyLayout
        val expandedHeight = layout.height
        ValueAnimator.ofInt(expandedHeight, 0).apply {
            duration = 120
            addUpdateListener { onEditReplyHeightAnimated(layout, 0, expandedHeight, chatViewHolder, it) }
        }.start()
    }

    /**
     * The hand-off button of a bot's chat: the visitor asks for a person, so the hand-off bar goes
     * and the chat is joined to its department again (the join request the reconnect bar also
     * makes), which hands it on from the bot.
     */
    private fun onTransferClicked(fragment: ChatFragment, view: View) {
        fragment.chatViewHolder.handOffLayout().visibility = View.GONE
        DepartmentChatTask(fragment.chat?.visitorid, fragment.chat?.deptid, fragment.chat?.chid, ErrorCallbackListener()).execute()
    }
}
