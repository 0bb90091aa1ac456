package app.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The component's dialogs. */
object AlertDialogHelper {
    /** A dialog builder in the context's theme. */
    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    // chat screen C
    /**
     * Shows a dialog with [title], [message] and two buttons. The positive button runs
     * [positiveButtonClickListener] and then [itemClickListener] (what the visitor agreed to); the
     * negative button only closes it. [buttonTextColor] tints both buttons; [onCancel] runs when it
     * is dismissed without an answer. Returns null when there is no context to show it in.
     */
    @JvmStatic
    fun showAlertDialog(
        context: Context?,
        title: CharSequence?,
        message: CharSequence?,
        positiveButton: CharSequence?,
        itemClickListener: DialogInterface.OnClickListener?,
        negativeButton: CharSequence?,
        positiveButtonClickListener: DialogInterface.OnClickListener?,
        buttonTextColor: Int?,
        onCancel: DialogInterface.OnCancelListener?
    ): AlertDialog? {
        context ?: return null
        val dialog = createBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton) { d, which ->
                positiveButtonClickListener?.onClick(d, which)
                itemClickListener?.onClick(d, which)
            }
            .setNegativeButton(negativeButton, null)
            .setOnCancelListener(onCancel)
            .create()
        dialog.show()
        // The policy link in the message only opens when the message view handles links.
        (dialog.findViewById<android.widget.TextView>(android.R.id.message))?.movementMethod =
            android.text.method.LinkMovementMethod.getInstance()
        if (buttonTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(buttonTextColor)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(buttonTextColor)
        }
        return dialog
    }
}
