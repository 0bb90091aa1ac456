package app.chat.ui

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.chat.base.BaseChatFragment
import app.chat.flow.ChatFlowController
import app.chat.holder.AttachmentViewHolder
import app.chat.holder.ChatViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.chat.transcript.TranscriptLoader
import app.channel.ChatContextProvider
import app.color.ColorUtils
import app.color.DepartmentHelper
import app.config.AppStyle
import app.config.ChatClock
import app.dialog.AlertDialogHelper
import app.messages.MessageSpans
import app.messages.MessageTextBinder
import app.permission.PermissionChecker
import app.permission.model.PermissionType
import app.repository.ChatRepository
import app.resources2.AttrResources
import app.resources2.StringRes
import app.storage.DocumentInfo
import app.text.DisplayNameFormatter
import app.tracking.ChatTracker
import livechat.ui.view.StringUtils
import app.util.getAttrColor
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.activities.MobilistenImageViewerActivity
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.LinkedList

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener,
        ChatActionListener, View.OnTouchListener, CardResultListener,
        ChatStateListener, ChatScrollListener {

    /**
     * Every message, whatever its content, refreshes the messages on the main thread.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            this@ChatFragment.refreshMessages()
        }
    }

    lateinit var chatViewHolder: ChatViewHolder
    lateinit var chatViewModel: ChatViewModel
    var conversationId: String? = null

    var dialog: AlertDialog? = null
    var currentMessage: Message? = null
    var messageTextBinder: MessageTextBinder? = null
    var chat: SalesIQChat? = null
    var footerViewHolder: AttachmentViewHolder? = null
    var avatarView: ImageView? = null
    var imageViewerLaunched = false
    var handler: Handler? = null
    var timerHandler: TimerHandler? = null

    var dialog2: AlertDialog? = null

    override fun setTimerText(time: Long) {
        if (!ChatRepository.isOffline()) {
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
            val applicationContext = applicationManager?.getContext()?.applicationContext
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
            positiveButtonListener = { dialogInterface, which -> handleLeaveConfirm(chatFrag, dialogInterface, which) },
            positiveButtonColor = colour,
            negativeButtonText = getString(StringRes.N1))
    }

    fun sendQuestion(msg: String, cardsJson: Int?) {
        // An open form context takes priority over sending, and without chat permission the
        // department list is shown instead.
        if (PermissionChecker.isGranted(
                PermissionType.Chat) && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())
        ) {
            showDiscardDialog()
            return
        }
        if (!PermissionChecker.isGranted(PermissionType.Chat)) {
            showDepartmentListDialog(this.chat, msg, null)
            return
        }
        val currentTime = ChatClock.now()
        val present_question = MessageSpans.create(
            this.chat,
            msg,
            currentTime,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            null,
            Message.g_2.Question,
            Message.f_2.Sent, cardsJson
        )

        // Uses conversationId when the chat has no convID yet.
        val chatid = chat?.convID ?: conversationId
        if (PermissionChecker.canStartChat(
                chatid,
                this.chat?.deptid, StringUtils.orFalse(this.chat?.isTriggeredChat)
            )
        ) {
            if (this.chat?.deptid == null || this.chat?.departmentName == null) {
                // Takes the first department returned, so the list must not be empty.
                val department = DepartmentHelper.getDepartments(
                    true,
                    null as String?, this.chat?.convID).get(0)
                chat?.deptid = department.id
                chat?.departmentName = department.name
            }
            chat?.question = msg
            chat?.status = 5
            // The department, question and status are set before the sync so the synced record
            // carries them.
            a_2.syncConversation(chat)

            val tempQuestion = if (this.chat?.chid != null) {
                chatViewModel.getQuestionBlocking(this.chat!!.chid!!)
            } else {
                null
            }
            sendMessageWithConsent(this.chat, tempQuestion, false)
            if (present_question != null) {
                // On this path the local copy is added as Sending, after sendMessageWithConsent.
                // The form path below adds it as created, with Sent.
                chatViewModel.addMessageBlocking(present_question.copy(
                    status = Message.f_2.Sending
                ))
            }
        } else {
            chat?.draft = ""
            chat?.status = 5
            chat?.question = msg
            a_2.syncConversation(chat)

            val formTask = ChatContextProvider.currentChannel()
            if (formTask?.formType == Form.Type.Conversation) {
                // A conversation-type form takes the question itself, and it is not added locally
                // here.
                sendPreChatForm(present_question)
                return
            }
            sendFormMessage(true)
            if (present_question != null) {
                chatViewModel.addMessageBlocking(present_question)
            }
        }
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
            mFileUri = FileProvider.getUriForFile(it, MobilistenUtil.e() + ".siqfileprovider", file)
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
            val time = message.serverTime.takeIf { it > 0L }
                ?: message.clientTime
            mBundle.putLong("time", time)
            var senderName = message.sender
            // Senders starting with "$" get a fixed display name. If that string cannot be read,
            // no display_name is sent.
            if (senderName?.startsWith("$") == true && StringUtils.isNotNull(context)) {
                senderName = context?.resources?.getString(StringRes.A1)
                senderName?.let { mBundle.putString("display_name", it) }
            } else {
                mBundle.putString(
                    "display_name", DisplayNameFormatter.instance().format(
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
            a_2.syncConversation(chat)
            sendContextMessage(mDepartment.name, Message.g_2.Text)
        } else {
            Toast.makeText(context, StringRes.s, 0).show()
        }
    }

    // Keeps the last few scroll positions; the oldest is dropped once the limit is reached.
    class ScrollHistory {
        val history: MutableList<MessageScrollData> by lazy {
            LinkedList()
        }

        val maxSize: Int
            get() = 3

        fun push(item: MessageScrollData) {
            // At the limit of 3 the oldest entry is dropped, so pushing A, B, C, D keeps B, C, D.
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(item)
        }

        /**
         * Returns the most recent entry (last in, first out), or null when the history is empty.
         */
        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }

        fun clear() {
            history.clear()
        }
    }

    class MessageScrollData(val message: Message, val position: Int)
}
