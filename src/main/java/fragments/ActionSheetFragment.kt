package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.chat.dialogs.CardOptions
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The sheet of actions an input card opens: one button per option of the card's meta (JSON under
 * "data"); the tapped action goes to the result listener (its text, the action type, its id as the
 * value) and the sheet closes.
 */
class ActionSheetFragment : Fragment() {
    fun interface OnResultListener {
        fun onResult(text: String?, type: Message.MessageType?, value: Any?, id: String?)
    }

    private var resultListener: OnResultListener? = null

    fun setOnResultListener(listener: OnResultListener?) {
        resultListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val meta = CardOptions.meta(arguments?.getString("data"))
        val page = CardOptions.page(inflater.context, meta.inputCard?.label)
        CardOptions.of(meta).forEach { option ->
            page.addView(CardOptions.button(inflater.context, option.text) {
                resultListener?.onResult(option.text, Message.MessageType.WidgetActionSheet, option.id ?: option.text, null)
                parentFragmentManager.popBackStack()
            })
        }
        return page
    }
}
