package app.chat.ui

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * The keyboard's listener of a dialog's text field: its done (or enter) key presses the dialog's
 * positive button, so the typed text is confirmed as by a tap on that button.
 */
class DialogTextListener(
    val editText: EditText,
    private val dialog: AlertDialog
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER
        ) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            return true
        }
        return false
    }
}
