package app.chat.ui

import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import chatlauncher.LauncherUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.local.entities.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import debug.DebugInfo
import extensions.fromJsonSafely
import extensions.getTextMetadata
import extensions.isTrue
import extensions.isValid
import extensions.orZero
import files.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.fab.LauncherManager
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import messages.MessageUtils
import messages.MessagesAdapter
import app.resources2.StringRes
import tasks.runAsync
import time.TimeUtil
import toolbar.ToolbarController
import viewholders.ChatViewHolder
import viewholders.InputViewHolder
import visitor.VisitorField
import visitordata.VisitorDataUpdater
import waiting.WaitingChatStore
import java.io.File

/**
 * Chat screen: shows the conversation and sends the visitor's text, input card values and voice notes.
 */
@Suppress("unused")
class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    var chatId: String? = null
    var chatTitle: String? = null
    var botTriggered: Boolean = false
    var coroutineJob: Job? = null
    var currentMessage: Message? = null
    var conversationId: String? = null
    var duration: Long? = null

    var limitCount: Int = 0
    var messageCount: Int = 0
    private var layoutListenerAttached: Boolean = false
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var adapter: MessagesAdapter? = null
    var chat: SalesIQChat? = null
    var actionBar: ToolbarController? = null
    var handler: Handler? = null

    // The final properties below are initialized when the fragment is constructed
    val v: Int
    private val gson: Lazy<Gson>
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private val slideInAnimation: Lazy<Animation>
    private val scrollHistory: Lazy<Animation>
    private val composerEnabled: Lazy<Boolean>

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        // Every message posted to this handler, whatever its contents, refreshes the message list
        // on the main looper.
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    companion object

    class MessageScrollData(
        val message: Message,
        val position: Int
    )

    class ScrollHistory {
        val history: MutableList<MessageScrollData> by lazy {
            arrayListOf()
        }

        val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData){
            // The history holds at most maxSize (3) entries. Pushing A, B, C, D leaves B, C, D.
            if (history.size >= maxSize) {
                history.removeAt(0) // Remove the oldest entry
            }
            history.add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            // Entries come off last-in-first-out: after the pushes above, pop returns D. An empty
            // history returns null.
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1) // Remove and return the most recent data
            } else {
                null // Nothing to return
            }
        }

        fun clearScrollHistory(){
            history.clear()
        }

    }

    val attachmentLauncher: LauncherManager

    var inputViewHolder: InputViewHolder? = null

    var attachmentUri: Uri? = null
    var attachmentPending: Boolean = false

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
                        unreadCount = MessageUtils.getUnreadCount(chat?.getChid())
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
                MobilistenUtil.b_2.a.b(attachmentUri)
            val fileName = FileUtil.getFileNameFromUri(attachmentUri)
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

    val pageCount: Int
        get() = this.messageCount / 10

    fun validateInput(input: String?, isBlank: Boolean,callback: (Any) -> Unit) {
        // When there are no messages, this returns without ever calling the callback.
        val currentMessage = getChatViewModel().messagesStateFlow.value?.firstOrNull() ?: return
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

    fun sendContextMessage(text: String?, messageType: Message.g_2?) {
        // Both the chat id and the text are required. Otherwise the failure is only logged.
        if (chat?.chid != null && text != null) {
            getChatViewModel()
                .sendContextMessage(chat?.chid!!, text, messageType, {
                    hideInputFromOuter()
                }, {
                    refreshChatState()
            })
        } else {
            LiveChatUtil.log("Chat ID is null")
        }
    }

    fun hasMessages(): Boolean {
        // A null adapter counts as zero items.
        return (adapter?.getItemCount()).orZero() > 0
    }

    fun sendMessageToChat(chat: SalesIQChat?, message: Message) {
        // If the chat id or visitor id is missing, nothing is sent and nothing is logged.
        if (chat?.getChid().isValid() && chat?.getVisitorid().isValid()) {
            getChatViewModel().sendMessage(
                chat!!.getConvID(), chat.getChid(), chat.getVisitorid()!!, message.content, message.messageType, message.id, message.attachment, message.extras, message.respondedMessage
            )
        }
    }

    fun sendTextMessage(text: String?, respondedMessage: Message.RespondedMessage?) {
        if (text.isValid()) {
            // The view scrolls to the bottom only when no existing message is being edited.
            if (getChatViewModel().currentEditMessage.value == null) {
                scrollToBottom()
            }

            val messageTime = TimeUtil.getServerTime()
            var extras: Message.Meta? = null
            if (respondedMessage != null) {
                val gson = getGson()
                // The replied-to message is wrapped under "card_data" so it can be read back as
                // Message.Meta.
                val cardData = JsonObject()
                cardData.add("card_data", getGson().toJsonTree(respondedMessage))
                extras = gson.fromJsonSafely(cardData, Message.Meta::class.java)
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

            message?.let {
                // The message is shown locally before it is sent.
                getChatViewModel().addMessageAsync(it, this.findLastVisiblePosition() == 0)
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
        if (this.currentMessage?.meta?.inputCard?.type == Message.g_2.VisitorName) {
            VisitorDataUpdater.update(VisitorField.VisitorName, inputValue).runAsync()
        } else if (this.currentMessage?.meta?.inputCard?.type == Message.g_2.VisitorEmail) {
            ZohoLiveChat.e_2.h(inputValue)
        } else if (this.currentMessage?.meta?.inputCard?.type == Message.g_2.VisitorPhone) {
            ZohoLiveChat.e_2.g(inputValue)
        }
        clearInputText()
        sendContextMessage(inputValue, Message.g_2.Text)
    }

    fun getSlideOutAnimation(): Animation {
        return this!!.scrollHistory!!.getValue()
    }

    fun getSlideInAnimation(): Animation {
        return this!!.slideInAnimation!!.getValue()
    }

    fun loadChat() {
        chat = LiveChatUtil.getChat(chatId)
        updateChatView(chat, LiveChatUtil.getChatConsentConfig())
    }

    fun isComposerEnabled(): Boolean {
        return this.composerEnabled!!.getValue()
    }

    fun createMessage(chat: SalesIQChat?, text: String?, messageTime: Long, messageType: Message.g_2?, messageState: Message.f_2?): Message? {
        // A null chat yields a null message. The same time is used for all three timestamps.
        return chat?.let {
            Message.e(
                chat.getConvID(), chat.getVisitorid(), chat.getChid(), messageType,
                messageState, messageTime, "", text, messageTime, messageTime,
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
            LiveChatUtil.getVisitorName(), null, Message.g_2.ReopenQuestion,
            Message.f_2.Sending)


        message?.let {
            getChatViewModel().addMessageAsync(it, this.findLastVisiblePosition() == 0)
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
        val payload: WaitingChatDetails? = WaitingChatStore.get(conversationId)

        if (payload != null) {
            // Start the waiting timer unless it is already running
            if (coroutineJob?.isActive != true) {
                coroutineJob = lifecycleScope.launch {
                    delay(WaitingChatStore.timeoutMillis)
                    getChatViewModel().logDebugInfo(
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
                    val data = WaitingChatStore.get(conversationId)
                    if (data?.attenderId != null) {
                        MobilistenUtil.v(StringRes.waitingTimeoutMessage, 0)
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
                    sendFilesFromList(emptyList())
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
}
