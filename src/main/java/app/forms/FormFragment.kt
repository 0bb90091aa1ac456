package app.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.chat.dialogs.CardOptions
import app.chat.ui.ChatFragment
import app.network.JsonHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * The form a card opens: one field per option of the card's meta (JSON under "data"; an option's
 * text is the field's label, its id the key). Sending gives the result listener the filled fields as
 * text ("label: value" lines) and as a JSON object of key to value, and closes the form; an inline form
 * gives the chat screen (openInlineForm's fragment result listener) its arguments, naming the chat; its one
 * field is the card's question ("question"), whose typed answer goes back as "answer".
 */
class FormFragment : Fragment() {
    fun interface ResultListener {
        fun onResult(text: String, type: Message.MessageType?, value: Any?, id: String?)
    }

    private var resultListener: ResultListener? = null

    fun setResultListener(listener: ResultListener?) {
        resultListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val meta = CardOptions.meta(arguments?.getString("data"))
        val context = inflater.context
        val page = CardOptions.page(context, meta.inputCard?.label)
        val fields = CardOptions.of(meta).map { option ->
            option to EditText(context).apply { hint = option.text }.also { page.addView(it) }
        }
        // An inline form's one field: the card's question, its text the label.
        val answer = arguments?.getString("question")?.let { question -> EditText(context).apply { hint = question }.also { page.addView(it) } }
        page.addView(CardOptions.button(context, context.getString(com.zoho.livechat.android.R.string.siq_submit)) {
            val values = fields.associate { (option, field) -> (option.id ?: option.text) to field.text.toString().trim() }
            val text = fields.joinToString("\n") { (option, field) -> option.text + ": " + field.text.toString().trim() }
            resultListener?.onResult(text, Message.MessageType.WidgetForm, JsonHelper.getGson().toJson(values), null)
            // An inline form (ChatFragment.openInlineForm) hands its chat back to the screen's result listener,
            // with the answer to its question when one was typed.
            arguments?.putString("answer", answer?.text?.toString()?.trim()?.ifEmpty { null })
            if (arguments?.getBoolean("is_inline_form") == true) parentFragmentManager.setFragmentResult(ChatFragment.FORM_REQUEST_KEY, requireArguments())
            parentFragmentManager.popBackStack()
        })
        return page
    }
}
