package app.text

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** Styled text of the chat list's messages. */
object MessageSpans {
    /** The status lines of a chat (info messages). */
    object StatusSpanFactory {
        /**
         * The [message]'s text (HTML) as shown in a status line of a chat in [status]; its web
         * addresses and email addresses become links when [withLinks]. Null when it has no text.
         */
        @JvmStatic
        fun buildStatusSpannable(context: Context, status: Int, message: Message, withLinks: Boolean): Spannable? {
            val text = message.content
            if (text.isNullOrEmpty()) return null
            val spannable = SpannableString(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY))
            if (withLinks) addLinks(spannable)
            return spannable
        }
    }

    /** Makes the web and email addresses in [spannable] links, keeping the links it already has. */
    @JvmStatic
    fun addLinks(spannable: Spannable) {
        val anchors = spannable.getSpans(0, spannable.length, URLSpan::class.java).map { Triple(it, spannable.getSpanStart(it), spannable.getSpanEnd(it)) }
        // Linkify drops the links the text already has (an HTML anchor's); they are put back after it.
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        anchors.forEach { (span, start, end) -> spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
