package app.chat.dialogs

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.network.JsonHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** One option of a card: the text shown and its id (null when the option is plain text). */
data class CardOption(val text: String, val id: String?)

/**
 * The card's meta as the card passes it to the screens it opens (JSON under "data"), and its
 * options: the input card's `options`, each a text or an object with `text` and `id`.
 */
object CardOptions {
    @JvmStatic
    fun meta(json: String?): Message.Meta = JsonHelper.getGson().fromJson(json, Message.Meta::class.java) ?: Message.Meta()

    @JvmStatic
    fun of(meta: Message.Meta): List<CardOption> {
        val options = meta.inputCard?.options?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return options.map { option ->
            if (option.isJsonObject) {
                val item = option.asJsonObject
                CardOption(item.get("text")?.asString.orEmpty(), item.get("id")?.takeIf { !it.isJsonNull }?.asString)
            } else {
                CardOption(option.asString, null)
            }
        }
    }

    /** A vertical page with [title] on top, for the screens' own views. */
    @JvmStatic
    fun page(context: Context, title: String?): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        isClickable = true
        setBackgroundColor(app.color.ColorUtils.getAttrColor(context, android.R.attr.colorBackground))
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val padding = style.AppStyle.dpToPx(16f)
        setPadding(padding, padding, padding, padding)
        if (!title.isNullOrEmpty()) addView(TextView(context).apply { text = title })
    }

    @JvmStatic
    fun button(context: Context, text: String, onClick: () -> Unit): Button = Button(context).apply {
        this.text = text
        setOnClickListener { onClick() }
    }
}
