package app.chat.markdown

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan

/**
 * Turns the chat's inline markdown into styled text: *bold*, _italic_ and ~strikethrough~. The
 * markers are dropped; a marker with no closing partner on the same line stays as typed.
 */
class MarkdownFormatter private constructor() {

    /** [text] with its markdown applied as spans; "" for null. */
    fun format(text: String?): CharSequence {
        val builder = SpannableStringBuilder(text.orEmpty())
        for ((marker, span) in MARKERS) {
            var start = indexOfMarker(builder, marker, 0)
            while (start >= 0) {
                val end = indexOfMarker(builder, marker, start + 1)
                if (end < 0) break
                // An empty pair (**) or one spanning a line break is left as it is.
                if (end == start + 1 || builder.substring(start + 1, end).contains('\n')) {
                    start = indexOfMarker(builder, marker, end)
                    continue
                }
                builder.delete(end, end + 1)
                builder.delete(start, start + 1)
                builder.setSpan(span(), start, end - 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = indexOfMarker(builder, marker, end - 1)
            }
        }
        return builder
    }

    /** The next [marker] at or after [from], -1 when there is none. */
    private fun indexOfMarker(text: CharSequence, marker: Char, from: Int): Int =
        if (from >= text.length) -1 else text.indexOf(marker, from)

    companion object {
        private val MARKERS: List<Pair<Char, () -> Any>> = listOf(
            '*' to { StyleSpan(Typeface.BOLD) },
            '_' to { StyleSpan(Typeface.ITALIC) },
            '~' to { StrikethroughSpan() }
        )

        @Volatile
        private var instance: MarkdownFormatter? = null

        @JvmStatic
        fun getInstance(): MarkdownFormatter =
            instance ?: synchronized(this) { instance ?: MarkdownFormatter().also { instance = it } }
    }
}
