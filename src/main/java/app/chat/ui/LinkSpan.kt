/*
 * Clickable span that opens its URL through LiveChatUtil and draws underlined text, in the accent
 * color on tablets and black elsewhere.
 */
package app.chat.ui

import app.color.ColorUtils
import livechat.ui.view.StringUtils

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.zoho.livechat.android.utils.LiveChatUtil

class LinkSpan(
    private val url: String,
    private val chatFragment: ChatFragment
) : ClickableSpan() {
    override fun onClick(widget: View) {
        LiveChatUtil.openUrl(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Runs on each draw after super applies the default link style, so the color follows the
        // fragment's current context.
        if (StringUtils.isTablet(chatFragment.context)) {
            ds.color = ColorUtils.getAccentColor(chatFragment.context)
        } else ds.color = Color.BLACK
        ds.isUnderlineText = true
    }

}
