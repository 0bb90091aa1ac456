package app.conversation.delegates

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import app.conversation.FormDisplayInfo
import app.conversation.data.MessageDataSource
import app.conversation.messages.ChatItem
import app.conversation.messages.MessageDirection
import app.delegates.AdapterDelegate
import com.zoho.livechat.android.R
import zendesk.conversationkit.android.model.Message
import zendesk.conversationkit.android.model.MessageContent

/**
 * Draws message bubbles: text, images, files, forms (a field per name and a submit button) and form
 * responses, with the author's name above and the status label below; outbound bubbles sit at the
 * end in the accent colour.
 */
class MessageContainerDelegate : AdapterDelegate<ChatItem>() {
    private var accentColor: Int? = null
    private var containerStyle: Int? = null
    private var containerPadding: Int? = null
    private var containerMargin: Int? = null
    private var containerBackgroundColor: Int? = null
    private var containerTextColor: Int? = null
    private var messageDataSource: MessageDataSource? = null
    private var mapOfDisplayedForms: Map<String, FormDisplayInfo> = emptyMap()
    private var onImageClicked: (String) -> Unit = {}
    private var onFormActionClicked: (String, Map<String, String>) -> Unit = { _, _ -> }
    private var onFormFieldUpdated: (String, String) -> Unit = { _, _ -> }
    private var onMessageClicked: (Message) -> Unit = {}
    private var onMessageLongClicked: (Message) -> Unit = {}

    fun getAccentColor() = accentColor
    fun setAccentColor(accentColor: Int?) { this.accentColor = accentColor }
    fun getContainerStyle() = containerStyle
    fun setContainerStyle(containerStyle: Int?) { this.containerStyle = containerStyle }
    fun getContainerPadding() = containerPadding
    fun setContainerPadding(containerPadding: Int?) { this.containerPadding = containerPadding }
    fun getContainerMargin() = containerMargin
    fun setContainerMargin(containerMargin: Int?) { this.containerMargin = containerMargin }
    fun getContainerBackgroundColor() = containerBackgroundColor
    fun setContainerBackgroundColor(color: Int?) { containerBackgroundColor = color }
    fun getContainerTextColor() = containerTextColor
    fun setContainerTextColor(color: Int?) { containerTextColor = color }
    fun setMessageDataSource(messageDataSource: MessageDataSource) { this.messageDataSource = messageDataSource }
    fun setMapOfDisplayedForms(map: Map<String, FormDisplayInfo>) { mapOfDisplayedForms = map }
    fun setOnImageClicked(listener: (String) -> Unit) { onImageClicked = listener }
    fun setOnFormActionClicked(listener: (String, Map<String, String>) -> Unit) { onFormActionClicked = listener }
    fun setOnFormFieldUpdated(listener: (String, String) -> Unit) { onFormFieldUpdated = listener }
    fun setOnMessageClicked(listener: (Message) -> Unit) { onMessageClicked = listener }
    fun setOnMessageLongClicked(listener: (Message) -> Unit) { onMessageLongClicked = listener }

    override fun isForViewType(item: ChatItem): Boolean =
        item is ChatItem.MessageContainer && item.message.content.let {
            it is MessageContent.Text || it is MessageContent.Image || it is MessageContent.FormResponse ||
                it is MessageContent.Form || it is MessageContent.File
        }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.kit_message_item, parent, false)) {}

    override fun onBindViewHolder(item: ChatItem, holder: RecyclerView.ViewHolder) {
        item as ChatItem.MessageContainer
        val row = holder.itemView as LinearLayout
        val author = row.findViewById<TextView>(R.id.kit_message_author)
        val text = row.findViewById<TextView>(R.id.kit_message_text)
        val image = row.findViewById<ImageView>(R.id.kit_message_image)
        val metadata = row.findViewById<TextView>(R.id.kit_message_metadata)
        val outbound = item.direction == MessageDirection.OUTBOUND
        val form = row.findViewById<LinearLayout>(R.id.kit_message_form)
        form.removeAllViews()
        form.visibility = if (item.message.content is MessageContent.Form) View.VISIBLE else View.GONE

        row.gravity = if (outbound) Gravity.END else Gravity.START
        containerMargin?.let { (row.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(it, it, it, it) }
        author.text = item.authorName
        author.visibility = if (item.authorName == null) View.GONE else View.VISIBLE
        metadata.text = item.metadata?.timestamp
        metadata.visibility = if (item.metadata == null) View.GONE else View.VISIBLE

        when (val content = item.message.content) {
            is MessageContent.Image -> {
                text.visibility = View.GONE
                image.visibility = View.VISIBLE
                image.setImageDrawable(null)
                messageDataSource?.loadImage(content.mediaUrl, image)
                image.setOnClickListener { onImageClicked(content.mediaUrl) }
            }
            is MessageContent.Form -> {
                image.visibility = View.GONE
                text.visibility = View.GONE
                val values = mapOfDisplayedForms[item.message.id]?.fieldValues.orEmpty()
                content.fields.forEach { field ->
                    form.addView(EditText(row.context).apply {
                        hint = field
                        setText(values[field])
                        doAfterTextChanged { onFormFieldUpdated(field, it.toString()) }
                    })
                }
                form.addView(Button(row.context).apply {
                    setText(R.string.kit_form_submit)
                    setOnClickListener {
                        onFormActionClicked(item.message.id, mapOfDisplayedForms[item.message.id]?.fieldValues.orEmpty())
                    }
                })
            }
            else -> {
                image.visibility = View.GONE
                text.visibility = View.VISIBLE
                text.text = when (content) {
                    is MessageContent.Text -> content.text
                    is MessageContent.FormResponse -> content.text
                    is MessageContent.File -> content.name
                    else -> null
                }
                containerStyle?.let { text.setTextAppearance(it) }
                containerPadding?.let { text.setPadding(it, it, it, it) }
                containerTextColor?.let { text.setTextColor(it) }
                (if (outbound) accentColor else containerBackgroundColor)?.let {
                    text.backgroundTintList = ColorStateList.valueOf(it)
                    text.setBackgroundResource(android.R.drawable.editbox_background)
                }
            }
        }
        row.setOnClickListener { onMessageClicked(item.message) }
        row.setOnLongClickListener {
            onMessageLongClicked(item.message)
            true
        }
    }
}
