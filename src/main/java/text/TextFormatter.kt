package text

import androidx.core.text.HtmlCompat

/** Turns names as the server sends them (HTML-escaped, e.g. `Tom &amp; Jerry`) into text to show. */
class TextFormatter private constructor() {
    fun format(text: String?): CharSequence =
        if (text.isNullOrEmpty()) "" else HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

    /** [text] formatted as by [format], laid out at [textSize] pixels (the reply bar's title). */
    fun formatWithTextSize(text: String?, textSize: Float): CharSequence {
        val formatted = android.text.SpannableString(format(text))
        if (textSize > 0f) {
            formatted.setSpan(android.text.style.AbsoluteSizeSpan(textSize.toInt()), 0, formatted.length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return formatted
    }

    companion object {
        private val instance = TextFormatter()

        @JvmStatic
        fun getInstance(): TextFormatter = instance
    }
}
