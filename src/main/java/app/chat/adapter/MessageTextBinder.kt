package app.chat.adapter

import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.chat.cards.ArticleMessageHolder
import app.chat.cards.AttachmentViewHolder
import app.chat.cards.AudioMessageViewHolder
import app.chat.cards.BaseMessageHolder
import app.chat.cards.DisplayCardHolder
import app.chat.cards.DisplayCardViewHolder
import app.chat.cards.DisplayCardViewHolder2
import app.chat.cards.DisplayCardViewHolder3
import app.chat.cards.CardMessageHolder
import app.chat.cards.CardMessageViewHolder
import app.chat.cards.ButtonWidgetHolder
import app.chat.cards.CardViewHolder
import app.chat.cards.InputCardViewHolder
import app.chat.cards.LinkTextHolder
import app.chat.cards.ResourceItemHolder
import app.chat.cards.TypingIndicatorHolder
import app.chat.cards.InputCardViewHolder2
import app.chat.cards.ChatEndButtonHolder
import app.chat.cards.DropdownInputViewHolder
import app.chat.cards.EmailInputViewHolder
import app.chat.cards.FeedbackCardHolder
import app.chat.cards.NameInputCard
import app.chat.cards.PasswordInputCard
import app.chat.cards.PhoneInputViewHolder
import app.chat.cards.RatingWidgetHolder
import app.chat.cards.SliderWidgetHolder
import app.chat.listeners.CardActionListener
import app.chat.listeners.CardResultListener
import app.chat.listeners.FormActionListener
import app.color.DepartmentHelper
import app.color.ColorUtils
import app.color.DownloadManager
import app.text.MessageSpans
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource
import com.zoho.livechat.android.ui.activities.ArticlesActivity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.Hashtable
import style.AppStyle

/**
 * The chat list's adapter: one row per message, made by the card holder of the message's type (a
 * plain row for a message without a card). The newest message is the one whose card takes input;
 * what the visitor answers on a card reaches the listener the screen sets. The text typed into the
 * input card is kept here, so it outlives the holder's rebinding.
 */
class MessageTextBinder(
    messages: List<Message?>,
    @set:JvmName("updateChat") var chat: SalesIQChat?,
    private val reverseLayout: Boolean,
    private val cardActionListener: CardActionListener?,
    private val onInputFocusChanged: (Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CardResultListener {

    private var messages: List<Message?> = messages.toList()
    private var listener: CardResultListener? = null

    /** Hears a long-pressed row: the screen opens the message's actions. */
    var selectionListener: app.chat.listeners.MessageSelectionListener? = null

    /** The input card's typed values ("value", and "ccode" for a phone number). */
    var inputValues: Hashtable<String, String>? = null

    init {
        markLastMessage()
    }

    fun setListener(listener: CardResultListener?) {
        this.listener = listener
    }

    fun setChat(chat: SalesIQChat?) {
        this.chat = chat
        notifyDataSetChanged()
    }

    /** Shows [messages] in place of the list, updating only the rows that changed. */
    fun updateMessages(messages: List<Message?>) {
        val old = this.messages
        replaceMessages(messages)
        if (old.size == this.messages.size) {
            this.messages.indices.filter { old[it] != this.messages[it] || old[it]?.isLastMessage != this.messages[it]?.isLastMessage }
                .forEach { notifyItemChanged(it) }
        } else {
            notifyDataSetChanged()
        }
    }

    fun replaceMessages(messages: List<Message?>) {
        this.messages = messages.toList()
        markLastMessage()
    }

    fun getItem(position: Int): Message? = messages[position]

    private fun markLastMessage() {
        messages.forEach { it?.isLastMessage = false }
        (if (reverseLayout) messages.firstOrNull { it != null } else messages.lastOrNull { it != null })?.isLastMessage = true
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        val message = messages[position] ?: return TYPE_EMPTY
        return when (message.messageType) {
            Message.MessageType.WidgetInputEmail -> TYPE_EMAIL
            Message.MessageType.WidgetInputName -> TYPE_NAME
            Message.MessageType.WidgetInputPassword -> TYPE_PASSWORD
            Message.MessageType.WidgetInputTelephone -> TYPE_PHONE
            Message.MessageType.ChatEndButton -> TYPE_END_CHAT
            Message.MessageType.Feedback -> TYPE_FEEDBACK
            Message.MessageType.WidgetInputDropdown -> TYPE_DROPDOWN
            Message.MessageType.WidgetSingleSelection -> TYPE_SINGLE_SELECTION
            Message.MessageType.WidgetMultiSelect -> TYPE_MULTIPLE_SELECTION
            Message.MessageType.WidgetButton -> TYPE_BUTTON
            Message.MessageType.WidgetForm -> TYPE_FORM
            Message.MessageType.InlineForm -> TYPE_INLINE_FORM
            Message.MessageType.WidgetActionSheet -> TYPE_ACTION_SHEET
            Message.MessageType.WidgetStarRating -> TYPE_RATING
            Message.MessageType.WidgetSlider -> TYPE_SLIDER
            Message.MessageType.WidgetRangeSlider -> TYPE_RANGE_SLIDER
            Message.MessageType.WidgetFileUpload -> TYPE_FILE_UPLOAD
            Message.MessageType.Typing -> TYPE_TYPING
            Message.MessageType.InfoMessage -> TYPE_LINK_TEXT
            // a file and an audio message, on the right when the visitor sent them
            Message.MessageType.File -> if (isVisitorMessage(message)) TYPE_ATTACHMENT_OUT else TYPE_ATTACHMENT
            Message.MessageType.Audio -> if (isVisitorMessage(message)) TYPE_AUDIO_OUT else TYPE_AUDIO
            // a resource that names its kind is shown as a card with its author
            Message.MessageType.Article -> if (message.meta?.resourceType != null) TYPE_ARTICLE_CARD else TYPE_ARTICLE
            // a message offering suggestion phrases shows them as chips
            // and one with pages (elements) shows them as a paged display card
            else -> when {
                !message.meta?.displayCard?.phrases.isNullOrEmpty() -> TYPE_PHRASES
                // (a carousel when its pages carry their own actions)
                message.meta?.displayCard?.elements?.any { !it.actions.isNullOrEmpty() } == true -> TYPE_CAROUSEL
                !message.meta?.displayCard?.elements.isNullOrEmpty() -> TYPE_DISPLAY_CARD
                // and one with a description or article links shows them as an info card
                message.meta?.displayCard?.let { it.description != null || !it.articles.isNullOrEmpty() } == true -> TYPE_INFO_CARD
                // and one with links shows them as a rich card
                !message.meta?.displayCard?.links.isNullOrEmpty() -> TYPE_RICH_CARD
                // and one with an image or a video link shows it as a preview card
                message.meta?.displayCard?.let { it.image != null || it.type == Message.MessageType.Video } == true -> TYPE_LINK_PREVIEW
                else -> TYPE_TEXT
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // An article shared in the chat: a resource row that opens the article's screen.
        if (viewType == TYPE_ARTICLE) {
            return ResourceItemHolder(inflater.inflate(R.layout.siq_resource_item, parent, false)) { data ->
                val context = parent.context
                context.startActivity(android.content.Intent(context, ArticlesActivity::class.java).putExtra("article_id", (data as SalesIQResource.Data).id))
            }
        }
        val row = inflater.inflate(R.layout.siq_card_row, parent, false)
        val bubble = row.findViewById<ConstraintLayout>(R.id.card_bubble)
        val content = row.findViewById<FrameLayout>(R.id.card_content)
        fun card(layout: Int) = inflater.inflate(layout, content, true)
        return when (viewType) {
            TYPE_EMAIL -> card(R.layout.siq_card_email).let { EmailInputViewHolder(row, bubble, this, this, cardActionListener) }
            TYPE_NAME -> card(R.layout.siq_card_name).let { NameInputCard(row, bubble, this, this, cardActionListener) }
            TYPE_PASSWORD -> card(R.layout.siq_card_password).let { PasswordInputCard(row, bubble, this, this, cardActionListener) }
            TYPE_PHONE -> card(R.layout.siq_card_phone).let { PhoneInputViewHolder(row, bubble, this, this, cardActionListener) }
            TYPE_BUTTON -> card(R.layout.siq_card_button).let { ButtonWidgetHolder(row, bubble, this, cardActionListener) }
            TYPE_FORM -> card(R.layout.siq_card_form).let { CardViewHolder(row, bubble, this, cardActionListener) }
            // The department's form asked in the chat: its card's button opens the form on the screen.
            TYPE_INLINE_FORM -> card(R.layout.siq_card_form).let { BaseMessageHolder(row, cardActionListener).also { it.setContentLayout(bubble) } }
            TYPE_ACTION_SHEET -> card(R.layout.siq_card_action).let { InputCardViewHolder(row, bubble, this, cardActionListener) }
            TYPE_SINGLE_SELECTION -> card(R.layout.siq_card_select).let { InputCardViewHolder2(row, bubble, this, Message.MessageType.WidgetSingleSelection, cardActionListener) }
            TYPE_MULTIPLE_SELECTION -> card(R.layout.siq_card_select).let { InputCardViewHolder2(row, bubble, this, Message.MessageType.WidgetMultiSelect, cardActionListener) }
            TYPE_DROPDOWN -> card(R.layout.siq_card_dropdown).let { DropdownInputViewHolder(row, bubble, this, cardActionListener) }
            TYPE_FEEDBACK -> card(R.layout.siq_card_feedback).let { FeedbackCardHolder(row, bubble) }
            TYPE_END_CHAT -> card(R.layout.siq_card_end_chat).let { ChatEndButtonHolder(row, bubble, cardActionListener) }
            TYPE_RATING -> card(R.layout.siq_card_rating).let { RatingWidgetHolder(row, bubble, this, cardActionListener) }
            TYPE_SLIDER -> card(R.layout.siq_card_slider).let { SliderWidgetHolder(row, bubble, this, Message.MessageType.WidgetSlider, cardActionListener) }
            TYPE_RANGE_SLIDER -> card(R.layout.siq_card_slider).let { SliderWidgetHolder(row, bubble, this, Message.MessageType.WidgetRangeSlider, cardActionListener) }
            TYPE_FILE_UPLOAD -> card(R.layout.siq_card_file_upload).let { app.chat.cards.FileUploadCardHolder(row, bubble, cardActionListener) }
            TYPE_TYPING -> card(R.layout.siq_card_typing).let { TypingIndicatorHolder(row, bubble) }
            TYPE_LINK_TEXT -> card(R.layout.siq_card_link_text).let { LinkTextHolder(row) }
            TYPE_PHRASES -> card(R.layout.siq_card_phrases).let { DisplayCardViewHolder2(row, bubble, this, cardActionListener) }
            TYPE_DISPLAY_CARD -> card(R.layout.siq_card_display).let { DisplayCardHolder(row, bubble, cardActionListener) }
            TYPE_ARTICLE_CARD -> card(R.layout.siq_card_article).let { ArticleMessageHolder(row, bubble, this, cardActionListener) }
            TYPE_INFO_CARD -> card(R.layout.siq_card_info).let { DisplayCardViewHolder3(row, bubble, cardActionListener) }
            TYPE_CAROUSEL -> card(R.layout.siq_card_carousel).let { DisplayCardViewHolder(row, bubble, cardActionListener) }
            TYPE_RICH_CARD -> card(R.layout.siq_rich_card).let { CardMessageHolder(row, bubble, cardActionListener) }
            TYPE_LINK_PREVIEW -> card(R.layout.siq_card_link_preview).let { CardMessageViewHolder(row, bubble, cardActionListener) }
            TYPE_ATTACHMENT, TYPE_ATTACHMENT_OUT -> card(R.layout.siq_card_attachment).let {
                setSide(row, bubble, viewType == TYPE_ATTACHMENT_OUT)
                AttachmentViewHolder(row, bubble, cardActionListener as? listeners.CardActionListener)
            }
            // While the visitor drags an audio message's progress bar, the list does not take the drag.
            TYPE_AUDIO, TYPE_AUDIO_OUT -> card(R.layout.siq_card_audio).let {
                setSide(row, bubble, viewType == TYPE_AUDIO_OUT)
                AudioMessageViewHolder(row, bubble, cardActionListener) { enabled -> parent.requestDisallowInterceptTouchEvent(!enabled) }
            }
            else -> BaseMessageHolder(row, cardActionListener).also {
                it.setContentLayout(bubble)
                if (viewType == TYPE_EMPTY) row.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position] ?: return
        holder.itemView.setOnLongClickListener { selectionListener?.onMessageLongPress(message) != null }
        // A reply shows the message it quotes; a tap on the quote goes to that message.
        holder.itemView.findViewById<TextView>(R.id.card_reply)?.let { quote ->
            quote.visibility = if (message.replyTo == null) View.GONE else View.VISIBLE
            quote.text = message.replyTo?.text
            quote.setOnClickListener { selectionListener?.onReplyClick(message) }
        }
        holder.itemView.findViewById<ViewGroup>(R.id.card_suggestions)?.let { bindSuggestions(it, message) }
        if (message.messageType == Message.MessageType.InlineForm) {
            holder.itemView.findViewById<TextView>(R.id.cardActionLabel).setText(R.string.siq_fill_form)
            holder.itemView.findViewById<View>(R.id.cardActionContainer).setOnClickListener { (cardActionListener as? FormActionListener)?.openInlineForm() }
        }
        when (holder) {
            is ResourceItemHolder -> holder.bindResource(SalesIQResource.Data(message.meta?.resourceId.orEmpty(), message.meta?.resourceTitle ?: message.content, null), position)
            // The input cards' watchers are off while bind restores the typed text.
            is EmailInputViewHolder -> {
                holder.removeInputWatcher()
                holder.bindMessage(chat, message)
                holder.addInputWatcher()
            }
            is NameInputCard -> {
                holder.removeInputWatcher()
                holder.bindMessage(chat, message)
                holder.addInputWatcher()
            }
            is PhoneInputViewHolder -> {
                holder.removeInputWatcher()
                holder.bindMessage(chat, message)
                holder.addInputWatcher()
            }
            is PasswordInputCard -> {
                holder.removeInputWatcher()
                holder.bindMessage(chat, message)
                holder.addInputWatcher()
            }
            // A status line shows only its text, links made tappable.
            is LinkTextHolder -> {
                holder.bindMessage(chat, message)
                holder.messageTextView.visibility = View.GONE
                holder.timeView.visibility = View.GONE
                holder.bindMessageText(chat, message)
            }
            is AudioMessageViewHolder -> holder.bind(chat, message)
            is BaseMessageHolder -> holder.bindMessage(chat, message)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        onInputFocusChanged(true)
        recyclerView.addOnAttachStateChangeListener(downloadsWhileShown)
        if (recyclerView.isAttachedToWindow) DownloadManager.getInstance().addListener(onDownloadEnded)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        onInputFocusChanged(false)
        recyclerView.removeOnAttachStateChangeListener(downloadsWhileShown)
        DownloadManager.getInstance().removeListener(onDownloadEnded)
    }

    /** The downloads are heard while the list is on screen (a closed screen's list is let go). */
    private val downloadsWhileShown = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) = DownloadManager.getInstance().addListener(onDownloadEnded)
        override fun onViewDetachedFromWindow(v: View) = DownloadManager.getInstance().removeListener(onDownloadEnded)
    }

    /** A download that ended redraws its message's row (a fetched file also changes the stored message). */
    private val onDownloadEnded: (String) -> Unit = { messageId ->
        this.messages.indexOfFirst { it?.id == messageId }.takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    /**
     * The newest form question offers its suggestions: a department's name picks that department, any
     * other answers the question; and the skip when the form lets the visitor skip it.
     */
    private fun bindSuggestions(container: ViewGroup, message: Message) {
        container.removeAllViews()
        if (message.isLastMessage && message.meta?.isFormMessage == true) {
            fun chip(text: String, onTap: () -> Unit) = LayoutInflater.from(container.context).inflate(R.layout.siq_phrase_item, container, false).also {
                it.findViewById<TextView>(R.id.phraseText).text = text
                it.findViewById<View>(R.id.phraseClickable).setOnClickListener { onTap() }
                container.addView(it)
            }
            message.meta.suggestions.orEmpty().forEach { suggestion ->
                chip(suggestion) {
                    val department = DepartmentHelper.getDepartments(false, null, null).firstOrNull { it.name == suggestion }
                    if (message.meta.fieldName == "department" && department != null) (cardActionListener as? FormActionListener)?.onDepartmentSelected(department)
                    else (cardActionListener as? listeners.ChatActionListener)?.onOptionSelected(container, suggestion, null, null, null)
                }
            }
            if (AppStyle.canSkip()) chip(container.context.getString(R.string.siq_skip)) { (cardActionListener as? FormActionListener)?.onSkip() }
        }
        container.visibility = if (container.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun isVisitorMessage(message: Message) = message.sender != null && message.sender == LiveChatUtil.getAnnonID()

    /** Marks [row] as the visitor's (its bubble on the right) or the other side's, before its holder is made. */
    private fun setSide(row: View, bubble: ConstraintLayout, outgoing: Boolean) {
        row.setTag(R.id.siq_row_outgoing, outgoing)
        (bubble.layoutParams as android.widget.LinearLayout.LayoutParams).gravity = if (outgoing) android.view.Gravity.END else android.view.Gravity.START
    }

    /** A card's answer: passed on to the screen's listener. */
    override fun onInputAction(message: String, repliedMessageType: Message.MessageType?, repliedMessageContent: Any?, repliedMessageId: String?) {
        listener?.onInputAction(message, repliedMessageType, repliedMessageContent, repliedMessageId)
    }

    companion object {
        private const val TYPE_EMPTY = 0
        private const val TYPE_TEXT = 1
        private const val TYPE_EMAIL = 2
        private const val TYPE_NAME = 3
        private const val TYPE_PASSWORD = 4
        private const val TYPE_END_CHAT = 5
        private const val TYPE_RATING = 6
        private const val TYPE_SLIDER = 7
        private const val TYPE_RANGE_SLIDER = 8
        private const val TYPE_PHONE = 9
        private const val TYPE_BUTTON = 10
        private const val TYPE_FORM = 11
        private const val TYPE_ACTION_SHEET = 12
        private const val TYPE_SINGLE_SELECTION = 13
        private const val TYPE_MULTIPLE_SELECTION = 14
        private const val TYPE_DROPDOWN = 15
        private const val TYPE_FEEDBACK = 16
        private const val TYPE_TYPING = 17
        private const val TYPE_LINK_TEXT = 18
        private const val TYPE_ARTICLE = 19
        private const val TYPE_ARTICLE_CARD = 20
        private const val TYPE_PHRASES = 21
        private const val TYPE_DISPLAY_CARD = 22
        private const val TYPE_INFO_CARD = 23
        private const val TYPE_CAROUSEL = 24
        private const val TYPE_RICH_CARD = 41
        private const val TYPE_FILE_UPLOAD = 25
        private const val TYPE_LINK_PREVIEW = 42
        private const val TYPE_ATTACHMENT = 43
        private const val TYPE_ATTACHMENT_OUT = 44
        private const val TYPE_AUDIO = 45
        private const val TYPE_AUDIO_OUT = 46
        private const val TYPE_INLINE_FORM = 47

        private var recyclerViewWidth = 0

        /** The chat list's width; bubbles take at most four fifths of it. */
        @JvmStatic
        fun setRecyclerViewWidth(width: Int) {
            recyclerViewWidth = width
        }

        @JvmStatic
        fun getRecyclerViewWidth(): Int = recyclerViewWidth

        /** Shows a card's message [text] in [view] as an incoming message's, its links live while it is the newest. */
        @JvmStatic
        fun bind(context: android.content.Context, text: CharSequence?, message: Message, view: TextView) =
            setMessageText(view, text, message, true, !message.isLastMessage)

        /**
         * Shows a message's [text] (HTML, links found) in [view], hidden when there is none; in the
         * colour of an incoming or an own message. Only the newest message's links react to taps
         * ([isOldMessage] false), so an old card's text cannot start anything again.
         */
        @JvmStatic
        fun setMessageText(view: TextView, text: CharSequence?, message: Message, isIncoming: Boolean, isOldMessage: Boolean) {
            if (text.isNullOrEmpty()) {
                view.visibility = View.GONE
                return
            }
            view.visibility = View.VISIBLE
            view.text = SpannableString(Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY)).also { if (!isOldMessage) MessageSpans.addLinks(it) }
            view.setTextColor(ColorUtils.getAttrColor(view.context, if (isIncoming) android.R.attr.textColorPrimary else android.R.attr.textColorPrimaryInverse))
            if (!isOldMessage) {
                view.movementMethod = LinkMovementMethod.getInstance()
            } else {
                view.movementMethod = null
            }
        }
    }
}
