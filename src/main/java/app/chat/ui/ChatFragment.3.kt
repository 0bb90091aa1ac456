package app.chat.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import clock.ChatClock
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import conversation.ChatSessionManager
import conversation.MessageTextBinder
import dialogs.AlertDialogHelper
import fragments.BaseChatFragment
import app.color.FileNameGenerator
import helpers.PermissionUtil
import listeners.CardActionListener
import listeners.CardResultListener
import listeners.ChatActionListener
import listeners.ChatScrollListener
import listeners.ChatStateListener
import navigation.ChatNavigator
import network.NetworkMonitor
import options.OptionsDialogAdapter
import res.IdRes
import app.resources2.StringRes
import state.ChatCloseState
import tasks.DepartmentChatTask
import app.chat.transcript.EmailExportTask
import livechat.ui.view.StringUtils
import util.ViewUtil
import viewholders.AttachmentViewHolder
import viewholders.ChatViewHolder
import viewholders.EditViewHolder
import java.io.File

class ChatFragment : BaseChatFragment(), View.OnClickListener, TextWatcher, CardActionListener,
        ChatActionListener, View.OnTouchListener, CardResultListener, ChatStateListener, ChatScrollListener {

    private lateinit var chatViewHolder: ChatViewHolder

    private var actionBar: i.a_2? = null
    private var pendingMessage: Message? = null
    private var layoutResId = 0
    private val retryCount: Int
    private var adapter: MessageTextBinder? = null
    private var coroutineJob: ya.w0_2? = null


    private var layoutManager: LinearLayoutManager? = null


    private var handler: Handler? = null
    private var uiHandler: Handler? = null

    private var footerViewHolder: AttachmentViewHolder? = null
    private var chatActionListener: EditViewHolder? = null
    private var messageCount = 0
    private var dialogView: View? = null
    private var chatId: String? = null
    private var conversationId: String? = null
    private var departmentName: String? = null
    private var chat: SalesIQChat? = null
    private var dialog: androidx.appcompat.app.a_2? = null
    private var formPending = false
    private var lastTypingTime: Long = 0

    companion object

    /**
     * This handler is bound to the main looper, so onScheduledUpdate runs on the UI thread
     * whichever thread posts to it.
     */
    inner class UpdateHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            onScheduledUpdate()
        }
    }


    fun onActivityResult(activityResult: ActivityResult) {
        val message = pendingMessage
        // Only a successful pick made for a pending file-upload widget message is handled; any
        // other result is ignored.
        if (activityResult.resultCode != Activity.RESULT_OK || message == null || message.messageType != Message.g_2.WidgetFileUpload) return

        // Neither a multi-item clip nor a single URI means nothing was picked, so a failure toast
        // is shown and the method stops. This also keeps the data!! below from failing.
        activityResult.data?.clipData ?: activityResult.data?.data ?: let { MobilistenUtil.v(StringRes.file_selection_failed, 0); return }

        val selectedItems =
        activityResult.data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } } ?: listOf(
                activityResult.data?.data!!
        )

        // A missing limit becomes -1. For example, limits 1 and 5 with 6 files picked give 6 !in
        // 1..5, which is not below the minimum, so the maximum dialog is shown.
        val minimumLimit = message.meta?.inputCard?.minimumLimit ?: -1
        val maximumLimit = message.meta?.inputCard?.maximumLimit ?: -1

        val range = minimumLimit..maximumLimit

        if (selectedItems.size !in range) {
            if (minimumLimit > selectedItems.size) {
                showMinimumCountDialog(minimumLimit) { dialog: DialogInterface, which: Int -> retryOnConfirm(message, dialog, which) }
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
                        showFileSizeDialog(true) { dialog: DialogInterface?, which: Int ->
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
                        MobilistenUtil.v(StringRes.file_selection_failed, 0)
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
                    getChatViewModel().sendAllAsSingleMessage(chat.convID, chat.chid, chat.visitorid!!, uploadedMessages.map { it.copy(extras = it.extras?.copy(uuids = uuIDs)) })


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
            MobilistenUtil.v(StringRes.audio_permission_denied, 0)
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
            openCamera()
            return
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            MobilistenUtil.v(StringRes.camera_permission_denied, 0)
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
            scrollToLatestMessage()
        }
    }

    private fun onInputClicked(v: View?) {
        if (layoutManager != null) {
            scrollToLatestMessage()
        }
    }

    class MessageScrollData(val message: Message, val position: Int)


    /**
     * This is a stack of at most 3 entries. Pushing A, B, C, D leaves [B, C, D], and pop then
     * returns D.
     */
    class ScrollHistory {
        private val scrollDataList: Lazy<ArrayList<MessageScrollData>> = lazy {
            arrayListOf<MessageScrollData>()
        }

        fun getMaxSize(): Int {
            return 3
        }

        fun getMessages(): ArrayList<MessageScrollData> {
            return scrollDataList.value
        }

        fun clearScrollHistory() {
            getMessages().clear()
        }


        fun push(messageScrollData: MessageScrollData) {
            // When full, the oldest entry is dropped to make room.
            if (getMessages().size >= getMaxSize()) {
                getMessages().removeAt(0)
            }
            getMessages().add(messageScrollData)
        }

        fun pop(): MessageScrollData? {
            return if (getMessages().isNotEmpty()) {
                getMessages().removeAt(getMessages().size - 1)
            } else {
                null
            }
        }
    }

    private fun updateMeasuredWidth() {
        // The width is set on MessageTextBinder itself, not on this adapter, and then every row is
        // rebound to use it.
        MessageTextBinder.setParentWidth(chatViewHolder.messageListView().measuredWidth)
        adapter?.notifyDataSetChanged()
    }

    private fun onOptionSelected(dialogAdapter: OptionsDialogAdapter, position: Int) {
        val option = dialogAdapter.getItem(position)
        if (option.a() == IdRes.action_close_chat) {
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
        } else if (option.a() == IdRes.action_camera) {
            openCamera()
        } else if (option.a() == IdRes.action_gallery) {
            openGallery()
        }
        // The options dialog is dismissed whatever was chosen.
        dialog?.dismiss()
    }

    private fun onReconnectClicked(view: View?) {
        // When offline the click does nothing and the reconnect bar stays visible.
        if (NetworkMonitor.connectionState() == NetworkMonitor.ConnectionState.CONNECTED) {
            DepartmentChatTask(chat?.visitorid, chat?.deptid, chat?.chid, ReconnectCallback(this)).execute()
            chatViewHolder.reconnectLayout().visibility = View.GONE
        }
    }


    fun confirmDepartmentTransfer(dept: Channel.Department, dialog: DialogInterface, which: Int) {
        // The dialog view and chat state are reset before the new department is selected.
        ViewUtil.reset(dialogView)
        resetForDepartmentChange()
        selectDepartment(dept)
    }

    private fun onEmailConfirmed(emailEditText: EditText, dialog: DialogInterface, which: Int) {
        LiveChatUtil.hideKeyboard(emailEditText)
        val s = emailEditText.text.toString()
        if (s.trim().length > 0 && Patterns.EMAIL_ADDRESS.matcher(s.trim()).find()) {
            AlertDialogHelper.showDialog(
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
        EmailExportTask(chat?.chid, chat?.visitorid, list, DraftCallback(this)).start()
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
}
