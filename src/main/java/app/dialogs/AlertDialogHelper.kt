package app.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The component's dialogs. */
object AlertDialogHelper {
    /** A dialog builder in the context's theme. */
    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    /**
     * Shows a dialog with [message] and up to two buttons; [buttonColor] tints the positive button.
     * Returns null when there is no context to show it in.
     */
    @JvmStatic
    fun showDialog(
        context: Context?,
        title: CharSequence? = null,
        message: CharSequence?,
        positiveButtonText: CharSequence?,
        positiveClickListener: DialogInterface.OnClickListener? = null,
        negativeButtonText: CharSequence? = null,
        negativeClickListener: DialogInterface.OnClickListener? = null,
        buttonColor: Int? = null,
        cancelListener: DialogInterface.OnCancelListener? = null,
        cancelable: Boolean = true,
        negativeButtonColor: Int? = null // tints the negative button
    ): AlertDialog? {
        context ?: return null
        val builder = createBuilder(context).setMessage(message).setCancelable(cancelable)
        if (title != null) builder.setTitle(title)
        if (positiveButtonText != null) builder.setPositiveButton(positiveButtonText, positiveClickListener)
        if (negativeButtonText != null) builder.setNegativeButton(negativeButtonText, negativeClickListener)
        if (cancelListener != null) builder.setOnCancelListener(cancelListener)
        val dialog = builder.create()
        dialog.show()
        if (buttonColor != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(buttonColor)
        if (negativeButtonColor != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(negativeButtonColor)
        return dialog
    }

    /** [showDialog] without a title, the positive button tinted [positiveButtonColor]. */
    @JvmStatic
    fun show(
        context: Context?,
        message: CharSequence?,
        positiveButtonText: CharSequence?,
        positiveButtonListener: DialogInterface.OnClickListener? = null,
        positiveButtonColor: Int? = null,
        negativeButtonText: CharSequence? = null,
        negativeButtonListener: DialogInterface.OnClickListener? = null
    ): AlertDialog? = showDialog(
        context,
        message = message,
        positiveButtonText = positiveButtonText,
        positiveClickListener = positiveButtonListener,
        negativeButtonText = negativeButtonText,
        negativeClickListener = negativeButtonListener,
        buttonColor = positiveButtonColor
    )

    /** [showDialog] with a title, in the order title, message, positive button. */
    @JvmStatic
    fun showAlert(
        context: Context?,
        title: CharSequence? = null,
        message: CharSequence?,
        positiveButtonText: CharSequence?,
        positiveButtonListener: DialogInterface.OnClickListener? = null,
        negativeButtonText: CharSequence? = null,
        negativeButtonListener: DialogInterface.OnClickListener? = null,
        buttonColor: Int? = null,
        isCancelable: Boolean = true
    ): AlertDialog? = showDialog(
        context, title, message, positiveButtonText, positiveButtonListener,
        negativeButtonText, negativeButtonListener, buttonColor, cancelable = isCancelable
    )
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
    /** The keyboard's done key in [listener]'s field answers [dialog] (the listener's own) as its positive button does. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun attachInputListener(dialog: AlertDialog, listener: app.chat.ui.DialogTextListener) {
        listener.editText.setOnEditorActionListener(listener)
    }
}
