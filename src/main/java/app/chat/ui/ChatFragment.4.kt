package app.chat.ui

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.a_2
import com.zoho.livechat.android.provider.b_2
import com.zoho.livechat.android.utils.LiveChatUtil
import app.chat.adapter.MessageTextBinder
import app.chat.base.BaseChatFragment
import app.chat.errors.ChatErrorCode
import app.chat.holders.AttachmentViewHolder
import app.chat.holders.ChatViewHolder
import app.chat.holders.InputViewHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.ChatActionListener
import app.chat.listeners.ChatScrollListener
import app.chat.listeners.ChatStateListener
import app.color.ColorUtils
import app.color.MessageHelper
import app.image.loadImage
import app.resources2.StringRes
import app.theme.AttrIds
import livechat.ui.view.StringUtils
import livechat.ui.view.ViewStyler
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener, ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    lateinit var chatViewHolder: ChatViewHolder

    private var chat: SalesIQChat? = null
    private var chatId: String? = null
    private var acknowledgementKey: String? = null

    private var handler: Handler? = null

    private var attachmentHandler: MessageHelper? = null
    private var footerViewHolder: AttachmentViewHolder? = null

    private var isFormEnabled = false
    private var attachmentPending = false
    private var draftText: String? = null

    private var lastScrollPosition: Int? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: MessageTextBinder? = null
    private var inputViewHolder: InputViewHolder? = null
    private var dialog: AlertDialog? = null
    private var retryCount = 0
    private var dialogView: View? = null

    private var inputText = ""
    private var layoutListenerAttached = false

    companion object

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message sent to this handler, whatever its content, triggers a refresh on the main
         * thread.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshMessages()
        }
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
        chat?.setDeptid(department.id)
        chat?.setDepartmentName(department.name)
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
                a_2.delete(contentResolver, b_2.a_2.a, "CHATID=?", arrayOf(chat?.chid))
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
            if (!ignoreWaitingTime && LiveChatUtil.getChatWaitingTime() > 0L) {
                lifecycleScope.launch {
                    reloadChat(selectedChat)
                }
            } else {
                sendMessageWithConsent(selectedChat, question, false)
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
            // The acknowledgement key is stored before loadChat2 runs.
            acknowledgementKey = bundle.getString("acknowledgement_key")
            chatId = chid
            loadChat2()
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
        if (bottomBias == 0f && expandedHeight != layout.measuredHeight) {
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
        reloadChat(selectedChat)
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
            askQuestion(message)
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

    /**
     * Keeps at most the last 3 entries. Pushing A, B, C, D drops A; pop then returns D, C, B, then
     * null.
     */
    class ScrollHistory {
        val history: MutableList<MessageScrollData> by lazy { mutableListOf() }
        val maxSize: Int
            get() = 3

        fun push(messageScrollData: MessageScrollData) {
            if (history.size >= maxSize) {
                history.removeAt(0)
            }
            history.add(messageScrollData)
        }

        fun clear() {
            history.clear()
        }

        fun pop(): MessageScrollData? {
            return if (history.isNotEmpty()) {
                history.removeAt(history.size - 1)
            } else {
                null
            }
        }
    }

    class MessageScrollData(val message: Message, val position: Int)
}
