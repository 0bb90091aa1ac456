package text

import androidx.core.text.HtmlCompat

/** Turns names as the server sends them (HTML-escaped, e.g. `Tom &amp; Jerry`) into text to show. */
class TextFormatter private constructor() {
    fun format(text: String?): CharSequence =
        if (text.isNullOrEmpty()) "" else HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

    companion object {
        private val instance = TextFormatter()

        @JvmStatic
        fun getInstance(): TextFormatter = instance
    }
}
