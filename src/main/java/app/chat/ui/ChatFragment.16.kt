package app.chat.ui

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageFactory
import com.zoho.livechat.android.provider.ConversationProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import app.channel.ChatContextProvider
import app.color.ColorUtils
import app.color.DepartmentHelper
import app.color.MessageHelper
import app.common.AppStyle
import app.common.ChatClock
import app.extras.ConversationExtrasStore
import app.forms.ChatRepository
import app.resources2.DrawableResources
import app.resources2.StringRes
import app.resources2.AttrResources
import app.text.DisplayNameFormatter
import livechat.ui.view.StringUtils
import livechat.ui.view.hide
import livechat.ui.view.show
import java.util.UUID
import kotlinx.coroutines.launch

class ChatFragment : BaseChatFragment(), View.OnClickListener,TextWatcher,
    CardActionListener
    , ChatActionListener,
    View.OnTouchListener, CardResultListener, ChatStateListener,ChatScrollListener{
    private var botTriggered: Boolean = false

    override fun onCancelMessageTransfer(chatId: String, messageId: String) {
        getChatViewModel().cancelMessageTransfer( chatId,  messageId)
    }


    private var isTypingVisible: Boolean=false
    private var attachmentHandler: MessageHelper?=null
    private var dialog: AlertDialog?=null
    private lateinit var footerViewHolder: AttachmentViewHolder
    private lateinit var inputViewHolder: InputViewHolder

    private var actionBar: androidx.appcompat.app.a_2? = null

    private lateinit var chatActionListener: EditViewHolder

    private var adapter: MessageTextBinder?=null

    private var conversationId: String?=null

    private var uihandler: Handler? = null

    private lateinit var chatViewHolder: ChatViewHolder

    private var layoutManager: LinearLayoutManager?=null

    private var retryCount = 0

    private var chatId: String?=null

    private var departmentId: String?=null

    private var departmentName: String?=null

    private var messageHandler: TimerHandler?=null

    private var chat: SalesIQChat?=null

    private var handler:Handler? = null
    private var draftText: String? = null

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message posted to this handler triggers a refresh, whatever its what or payload.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
    }

    // The adapter position is stored next to the message it was captured for.
    data class MessageScrollData(val message: Message, val position: Int)

    private class ScrollHistory {
        private val scrollDataList by lazy {
            arrayListOf<MessageScrollData>()
        }

        fun push(messageScrollData: MessageScrollData) {
            // The history is a stack capped at three entries; when full, the oldest entry at index
            // 0 is dropped before the newest is appended, so only the last three scroll positions
            // survive.
            if(history.size>=maxSize){
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear() {
            history.clear()
        }

        /**
         * Returns the most recently pushed entry, or null when the history is empty, so callers
         * must handle running out of history.
         */
        fun pop():MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            }else {
                null
            }
        }

        private val maxSize: Int = 3

        private val history: MutableList<MessageScrollData>
            get() = scrollDataList

    }
    companion object {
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

    }
    override fun onMessageStatusChanged(message: Message, position: Int) {
        try {
            LiveChatUtil.hideKeyboard(this.chatViewHolder.msgEditText)
            val openBotCardImage =
                Intent(getContext(), ViewBotCardImageActivity::class.java)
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


    fun bindReplyOrEditState(operationData: MessageOperationData) {
            val message = operationData.message
            chatViewHolder.apply {
                // The draft is saved only when no edit is already in progress, so moving from one
                // edit to another keeps the text typed before the first edit.
                if (getChatViewModel().getCurrentEditMessage().value == null) {
                    getChatViewModel().getOriginalMessageContent().value =
                        chatViewHolder.msgEditText.text.toString()
                }
                // The cancel listener only needs to be attached once
                if (!isTypingVisible) {
                    replyCloseButton.setOnClickListener {
                        onEditCancelClicked(chatViewHolder, this@ChatFragment, it)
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
                                getChatViewModel().getReplyMessageUId().value = null
                                getChatViewModel().getCurrentEditMessage().value = message
                                chatViewHolder.replyTitleView.text =
                                    resources.getString(StringRes.editMessageTitle)
                                chatViewHolder.replyMessageView.text = MessageFactory.getPreviewText(
                                    message, chatViewHolder.replyMessageView.textSize
                                )
                                val editText = chatViewHolder.msgEditText
                                editText.setText(message.getContent())
                                editText.setSelection(editText.length())
                            }

                            MessageAction.Reply -> {
                                getChatViewModel().getCurrentEditMessage().value = null
                                getChatViewModel().getReplyMessageUId().value =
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
                                            when (message.attachment?.attachmentType) {
                                                Message.Attachment.AttachmentType.VoiceNote -> DrawableResources.replyVoiceNoteIcon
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
                                                ColorUtils.getColorFromAttr(context, AttrResources.replyIconTint)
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
                // The expanding animation only runs when bottomBarBias is exactly zero; any other
                // value skips it and loads an attachment preview for the message instead.
                if (bottomBarBias == 0.0f) {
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
                    refreshScrollState()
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
                                            openKeyboard(
                                                requireActivity(),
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
                                                openKeyboard(
                                                    activity!!, chatViewHolder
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
                    loadAttachmentPreview(message, chatViewHolder)
                }
            }
    }


    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            refreshScrollState()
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
        getChatViewModel().setAndRefreshCurrentConversationData(cid, chid)
        val conversationConfig = ConversationExtrasStore.getExtras(
            conversationId ?: cid
        )
        val chat = SalesIQChat(
            conversationId,
            chid,
            null,
            ChatClock.now(),
            1,
            SalesIQChat.Type.Chat
        ).apply {
            setDeptid(departmentId)
            setDepartmentName(departmentName)
            setTopSyncCompleted(true)
            setExtras(
                conversationConfig?.let {
                    SalesIQChat.Extras(
                        SalesIQChat.Extras.Extra(
                            it.id,
                            it.name,
                            it.type,
                            it.data
                        )
                    )
                })
            setQuestion(question)
        }
        var visitorName: String? = null
        val currentFormMessage = getChatViewModel().getCurrentFormMessage()
        val form = getChatViewModel().getCurrentForm(chat.deptid)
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
        chat.setLastmsgtime(ChatClock.now())
        this.chat = chat


        val message = Message.createMessage(
            chat.convID,
            chat.visitorid,
            chat.chid,
            Message.MessageType.Question,
            Message.MessageStatus.Sending,
            chat.time,
            "",
            question,
            chat.time,
            chat.time,
            LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(),
            iconResId
        )
        // For conversation-type forms, the first department (if any) is applied, the conversation
        // is synced, the input is cleared and the pre-chat form is sent.
        if (ChatContextProvider.getChannel()?.formType == Form.Type.Conversation) {
            val deptArr = DepartmentHelper.getDepartments(chat.isTriggeredChat,departmentId,chat.convID)
            val defaultDept = deptArr.firstOrNull()
            if (defaultDept != null) {
                chat.setDeptid(defaultDept.id)
                chat.setDepartmentName(defaultDept.name)
            }
            ConversationProvider.syncConversation(chat)
            val editText = chatViewHolder.msgEditText
            setEditTextAndSelectEnd(editText, "")
            sendPreChatForm(message)
        } else if (!ChatRepository.isFormCompleted(
                chat.convID ?: conversationId, chat.deptid, StringUtils.orFalse(chat.isTriggeredChat)
            ) && !getChatViewModel().isAllFormMessagesReceived(chat.deptid)
        ) {
            ConversationProvider.syncConversation(chat)
            getChatViewModel().addMessageBlocking(
                message.copy(status = Message.MessageStatus.Sent)
            )
            sendFormMessage(true)
        } else {
            getChatViewModel().addMessageAsync(
                message,
                findLastVisiblePosition() == 0
            )
            val deptArr = DepartmentHelper.getDepartments(false,null,chat.convID)
            // Indexing with [0] requires at least one department for this conversation, unlike the
            // firstOrNull lookup above.
            val defaultDept = deptArr[0]
            chat.setDeptid(defaultDept.id)
            chat.setDepartmentName(defaultDept.name)
            if (ChatRepository.isFormCompleted(
                    chat.convID ?: conversationId, chat.deptid,
                    StringUtils.orFalse(chat.isTriggeredChat)
                )
            ) {
                // The attender name is set to the visitor name only once the form for this
                // department is complete.
                chat.setAttenderName(visitorName)
            }
            chat.setLastmsgtime(ChatClock.now())
            ConversationProvider.syncConversation(chat)
            // The stored chat is reloaded after syncing, but the local chat built above is still
            // the one passed to sendMessageWithConsent.
            this.chat = LiveChatUtil.getChat(chid)
            sendMessageWithConsent(
                chat, getChatViewModel().getQuestionBlocking(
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
        } else if (department?.isOnline()?.equals(false) == true && LiveChatUtil.getChatWaitingTime() > 0L) {
            lifecycleScope.launch {
                fetchVisitorNameFromOuter(this@ChatFragment,chat!!.chid)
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
            sendMessageWithConsent(chat ?: return,getChatViewModel().getQuestionBlocking(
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
}
