package app.chat.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.chat.listeners.SelectionCallback
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The picker a button card opens: the card's options (its meta as JSON under "data"), one of which
 * the visitor picks; the pick goes to the selection callback and the picker closes.
 */
class PickerDialogFragment : DialogFragment() {
    private var selectionCallback: SelectionCallback? = null

    fun setSelectionCallback(callback: SelectionCallback?) {
        selectionCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val meta = CardOptions.meta(arguments?.getString("data"))
        val page = CardOptions.page(inflater.context, meta.inputCard?.label)
        CardOptions.of(meta).forEach { option ->
            page.addView(CardOptions.button(inflater.context, option.text) {
                selectionCallback?.onSelected(option.text, Message.MessageType.WidgetSingleSelection, option.text, option.id)
                parentFragmentManager.popBackStack()
            })
        }
        return page
    }
}
