package operations

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import actions.MessageActionsHandler
import app.model.MessageAction
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The sheet of actions on a long-pressed message: copy always, reply, edit and delete when the
 * chat allows them, retry for a message that failed to go out. The picked action goes to [handler]
 * with the message.
 */
class MessageOperation(private val handler: MessageActionsHandler? = null) : DialogFragment() {

    /** A picked action and the message it is for. */
    data class MessageOperationData(val message: Message?, val action: MessageAction)

    private var chat: SalesIQChat? = null
    private var message: Message? = null
    private var actions: List<MessageAction> = listOf(MessageAction.Copy)

    fun setChat(chat: SalesIQChat?) {
        this.chat = chat
    }

    fun setMessage(message: Message?) {
        this.message = message
    }

    /** Shows the sheet with the actions enabled; the keyboard of [inputView] is closed first. */
    fun show(fragmentManager: FragmentManager, tag: String, editEnabled: Boolean, deleteEnabled: Boolean, replyEnabled: Boolean, inputView: View?) {
        actions = listOfNotNull(
            MessageAction.Copy,
            MessageAction.Retry.takeIf { Message.MessageStatus.isFailed(message?.status) },
            MessageAction.Reply.takeIf { replyEnabled },
            MessageAction.Edit.takeIf { editEnabled },
            MessageAction.Delete.takeIf { deleteEnabled },
        )
        inputView?.let {
            val imm = it.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
        if (!isAdded) show(fragmentManager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (a rotation), the sheet has no message or handler: it closes, and a long press opens it again.
        if (handler == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = actions.map {
            getString(
                when (it) {
                    MessageAction.Reply -> R.string.siq_message_action_reply
                    MessageAction.Edit -> R.string.siq_message_action_edit
                    MessageAction.Delete -> R.string.siq_message_action_delete
                    MessageAction.Retry -> R.string.siq_message_action_retry
                    else -> R.string.siq_message_action_copy
                }
            )
        }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setItems(labels) { _, which -> handler?.onAction(MessageOperationData(message, actions[which])) }
            .create()
    }
}
