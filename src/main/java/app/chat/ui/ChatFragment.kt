package app.chat.ui

import app.time.ChatClock
import app.context.ChatContextProvider
import app.text.StringUtils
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
import f.a_2
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ya.Z_2
import kotlin.jvm.internal.Ref

class ChatFragment{

    internal inner class ChatLoadTask {
        suspend fun execute(): SalesIQChat? = LiveChatUtil.getChat(conversationId())
    }

    internal class ChatMessageFetcher(
        private val content: String
    ) {
        suspend fun execute(): Message? = Message.b_2.c.a(content)
    }

    internal class ChatMessageFetcherRetry(
        private val content: String
    ) {
        suspend fun execute(): Message? = Message.b_2.c.a(content)
    }

    internal inner class FormSendLambda(
        private val sendOnly: Boolean,
        private val message: Ref.ObjectRef<Message>,
        private val chat: SalesIQChat
    ) : () -> Unit {
        override fun invoke() {
            // Nothing happens when there is no current form message.
            if (chatViewModel.getCurrentFormMessage() != null) {
                // Form.Message.b decides between starting the chat directly and running a form
                // flow first.
                if (Form.Message.b(chatViewModel.getCurrentFormMessage(), currentChat()?.convID)) {
                    if (sendOnly) {
                        // In send-only mode the message is added, blocking, before the chat
                        // starts.
                        chatViewModel.addMessageBlocking(message.element)
                    }
                    startChat(chat)
                } else {
                    val formType = ChatContextProvider.l()?.formType
                    // A conversation form sends the message itself; any other or missing form type
                    // starts the form flow.
                    if (formType === Form.Type.Conversation) {
                        sendConversationForm(message.element)
                    } else {
                        startFormFlow(chat.isTriggeredChat)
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
                MobilistenUtil.x(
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
                currentChat()?.draft = ""
                // The draft is cleared before this check, so it is gone whether or not the form
                // message is added.
                if (sendOnly && Form.Message.b(chatViewModel.getCurrentFormMessage(), currentChat()?.convID)
                    && StringUtils.isNotEmpty(currentChat()?.departmentName) && currentChat()?.departmentName?.isNotEmpty() == true
                ) {
                    createMessage(
                        currentChat(),
                        departmentInfo = departmentRef.element
                    )?.let {
                        chatViewModel.addMessageAsync(it, sentCount() == 0)
                    }
                    // The department name is sent as the text once the form message is added
                    departmentRef.element = currentChat()?.departmentName
                }
                // The conversation is synced before the input is cleared and the text is sent, so
                // the stored chat already has the empty draft.
                withContext(Z_2.b()) { com.zoho.livechat.android.provider.a_2.syncConversation(currentChat()) }
                chatViewHolder.editText.setText("")
                // Nothing is sent when departmentRef holds null; sendOnly picks sending now over
                // the normal send path.
                departmentRef.element?.let {
                    if (sendOnly) sendTextNow(it) else sendText(it)
                }
            } else {
                // When nothing was sent the draft text is kept by passing it on, if it is not
                // null.
                draftRef.element?.let { MobilistenUtil.z(it) }
            }
        }
    }

    internal class MediaSaveTask(
        private val result: a_2?,
        private val fragment: ChatFragment
    ) {
        suspend fun execute() {
            // Only a completed result with a non-empty CallState.uri is handled; any other result
            // is ignored without feedback.
            if (result != null && result.d() == Activity.RESULT_OK && StringUtils.isNotEmpty(CallState.uri)) {
                fragment.activity?.contentResolver?.notifyChange(CallState.uri, null)

                val attachment = withContext(Z_2.b()) {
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
                    val type = MobilistenUtil.b_2.a.b(CallState.uri)
                    val time = ChatClock.f()
                    val atchName = attachment?.name
                    val size = Ref.LongRef()
                    val atchFile = Ref.ObjectRef<File?>()

                    // The file is processed and measured off the calling context; the Ref holders
                    // carry both results back out of the block.
                    withContext(Z_2.b()) {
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
                        if (fragment.currentChat() == null) {
                            val msg = fragment.getString(StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB)
                            fragment.showAlert(msg, StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB)
                            fragment.finishSending()
                            fragment.hideProgress()
                        } else if (fragment.currentChat()?.status == 7) {
                            fragment.showNotice(
                                fragment.getString(StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB),
                                StringRes.INVALID_CHAT_FOR_ADDING_ATTACHMENTS_LIB
                            )
                            fragment.finishSending()
                            fragment.hideProgress()
                        } else if (fragment.currentChat()?.status == 6) {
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
                            ZohoLiveChat.getApplicationManager()?.appContext,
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

}
