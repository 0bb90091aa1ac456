/*
 * Dispatches a message action chosen in the chat screen to the matching behaviour on the fragment.
 * Copy hands the message text to LiveChatUtil, Retry and Edit/Reply pass the message back to the
 * fragment, and Delete first shows a confirmation dialog. The dialog's positive button deletes the
 * message through the fragment's chatViewModel, and the negative button only closes the dialog.
 * Which delete call runs depends on whether the message has a conversation id and whether its
 * status is Failure; any other action is only logged.
 */
package app.chat.ui

import android.content.DialogInterface
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import app.color.ColorUtils
import app.resources2.AttrResources
import app.resources2.StringRes
import livechat.ui.view.StringUtils
import app.dialogs.AlertDialogHelper
import app.model.MessageAction
import operations.MessageOperation.MessageOperationData

class MessageActionHandler(private val fragment: ChatFragment) : (MessageOperationData) -> Unit {

    override fun invoke(messageOperationData: MessageOperationData) = onMessageAction(messageOperationData)

    private fun onMessageAction(messageOperationData: MessageOperationData) {
        when (messageOperationData.action) {
            MessageAction.Copy -> {
                // Uses the comment when content is null; if both are null, nothing is copied.
                val content = messageOperationData.message?.content ?: messageOperationData.message?.comment
                if (content != null) LiveChatUtil.copyText(content)
            }
            MessageAction.Delete -> {
                // No dialog is shown while the fragment has no activity, so requireActivity below
                // cannot throw.
                if (fragment.activity != null) {
                    val fragmentActivity = fragment.requireActivity()
                    val title = fragment.getString(StringRes.deleteDialogTitle)
                    val message = messageOperationData.message
                    // The dialog text differs when the message has a non-empty uniqueID.
                    val msg = fragment.getString(
                        if (StringUtils.isNotEmpty(message?.uniqueID)) StringRes.deleteDialogMessageWithId else StringRes.deleteDialogMessage
                    )
                    val positiveButton = fragment.getString(StringRes.deleteDialogPositive)
                    val negativeButton = fragment.getString(StringRes.deleteDialogNegative)
                    val dialog = AlertDialogHelper.showDialog(
                        context = fragmentActivity,
                        title = title,
                        message = msg,
                        positiveButtonText = positiveButton,
                        buttonColor = ColorUtils.getColor(fragment.activity, AttrResources.deleteDialogPositiveColor),
                        positiveClickListener = { dialog, which -> onDeleteConfirmed(messageOperationData, fragment, dialog, which) },
                        negativeButtonText = negativeButton,
                        negativeClickListener = { dialog, which -> onDeleteCancelled(dialog, which) },
                        cancelable = true
                    )
                    fragment.setCurrentDialog(dialog)
                }
            }
            MessageAction.Retry -> {
                messageOperationData.message?.let { fragment.retryMessage(it) }
            }
            MessageAction.Edit, MessageAction.Reply -> {
                fragment.bindReplyOrEditState(messageOperationData)
            }
            else -> LiveChatUtil.log("Unhandled message action: ${messageOperationData.action}")
        }
    }

    private fun onDeleteConfirmed(
        messageOperationData: MessageOperationData,
        fragment: ChatFragment,
        di: DialogInterface,
        i: Int
    ) {
        // The dialog is dismissed first, so it closes whichever deletion path runs below.
        di.dismiss()
        // Messages with a conversation id take one of two paths, chosen by their status.
        if (messageOperationData.message?.conversationId != null) {
            // A failed message goes to deleteMessage with the extra true flag; any other status
            // goes to deleteMessageFromRemote, with a missing chat id or uniqueID sent as an empty
            // string.
            if (messageOperationData.message?.status?.equals(Message.MessageStatus.Failure) == true) {
                fragment.chatViewModel.deleteMessage(
                    messageOperationData.message?.chatId,
                    messageOperationData.message?.id,
                    true
                )
            } else {
                fragment.chatViewModel.deleteMessageFromRemote(
                    messageOperationData.message!!.conversationId!!,
                    messageOperationData.message?.chatId.orEmpty(),
                    messageOperationData.message?.uniqueID.orEmpty()
                )
            }
        } else {
            // Without a conversation id, an existing message goes to deleteMessage by chat id and
            // message id, without the flag.
            if (messageOperationData.message != null) {
                fragment.chatViewModel.deleteMessage(
                    messageOperationData.message?.chatId,
                    messageOperationData.message?.id
                )
            }
        }
    }

    private fun onDeleteCancelled(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
