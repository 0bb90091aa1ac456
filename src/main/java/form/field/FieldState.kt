package form.field

import android.util.Patterns
import com.zoho.livechat.android.R

/** The value one form field reports: its index in the form and its text. */
data class FieldValue(val index: Int, val value: String?)

/** One choice of a select field. */
data class SelectOption(val value: String)

/** What a field holds; [error] is a string resource id while the value breaks the field's rule. */
sealed interface FieldStateData {
    val error: Int?

    data class Text(
        val text: String? = null,
        val rangeStart: Int? = null,
        val rangeEnd: Int? = null,
        override val error: Int? = null,
    ) : FieldStateData

    data class Email(
        val email: String? = null,
        val rangeStart: Int? = null,
        val rangeEnd: Int? = null,
        override val error: Int? = null,
    ) : FieldStateData

    data class Select(
        val options: List<SelectOption> = emptyList(),
        val selected: List<SelectOption> = emptyList(),
        val rangeStart: Int? = null,
        val rangeEnd: Int? = null,
        override val error: Int? = null,
    ) : FieldStateData
}

/**
 * One field of a form with its handlers. The range bounds the text length of a text or email field
 * and the count of selected options of a select field; transform checks the data against it.
 */
sealed class FieldState {
    abstract val data: FieldStateData

    data class TextField(
        override val data: FieldStateData.Text = FieldStateData.Text(),
        val onChanged: (FieldStateData.Text) -> Unit = {},
        val onValueChange: (FieldStateData.Text) -> Unit = {},
        val onFocusChange: (Boolean) -> Unit = {},
    ) : FieldState() {
        fun transform(state: FieldStateData.Text): FieldStateData.Text =
            state.copy(error = rangeError(state.text.orEmpty().length, state.rangeStart, state.rangeEnd))
    }

    data class EmailField(
        override val data: FieldStateData.Email = FieldStateData.Email(),
        val onChanged: (FieldStateData.Email) -> Unit = {},
        val onValueChange: (FieldStateData.Email) -> Unit = {},
        val onFocusChange: (Boolean) -> Unit = {},
    ) : FieldState() {
        fun transform(state: FieldStateData.Email): FieldStateData.Email {
            val email = state.email.orEmpty()
            val error = if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                R.string.form_field_invalid_email
            } else {
                rangeError(email.length, state.rangeStart, state.rangeEnd)
            }
            return state.copy(error = error)
        }
    }

    data class SelectField(
        override val data: FieldStateData.Select = FieldStateData.Select(),
        val onChanged: (FieldStateData.Select) -> Unit = {},
        val onValueChange: (FieldStateData.Select) -> Unit = {},
        val onFocusChange: (Boolean) -> Unit = {},
        val onSelect: (List<SelectOption>) -> Unit = {},
        val onDismiss: () -> Unit = {},
    ) : FieldState() {
        fun transform(state: FieldStateData.Select): FieldStateData.Select =
            state.copy(error = when {
                state.rangeStart != null && state.selected.size < state.rangeStart -> R.string.form_field_too_few_selected
                state.rangeEnd != null && state.selected.size > state.rangeEnd -> R.string.form_field_too_many_selected
                else -> null
            })
    }
}

private fun rangeError(length: Int, start: Int?, end: Int?): Int? = when {
    start != null && length < start -> R.string.form_field_too_short
    end != null && length > end -> R.string.form_field_too_long
    else -> null
}
