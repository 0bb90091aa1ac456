package app.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The component's dialogs. */
object AlertDialogHelper {
    /** A dialog builder in the context's theme. */
    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)
}
