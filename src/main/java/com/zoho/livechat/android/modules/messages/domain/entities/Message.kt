package com.zoho.livechat.android.modules.messages.domain.entities

import upload.UploadFileType

/**
 * A chat message as the screens and repositories see it; its stored form is MessageEntity.
 */
data class Message(
    val conversationId: String? = null,
    val visitorId: String? = null,
    val chatId: String? = null,
    val messageType: MessageType,
    val status: MessageStatus = MessageStatus.Sending,
    val id: String,
    val uniqueID: String? = null,
    val stringResourceId: Int? = null,
    val content: String? = null,
    val attachment: Attachment? = null,
    val serverTime: Long? = null,
    val clientTime: Long? = null,
    val sender: String? = null,
    val displayName: String? = null,
    val messageSender: MessageSender? = null,
    val acknowledgementKey: String? = null,
    val rChatId: String? = null,
    val meta: Meta? = null,
    val respondedMessage: RespondedMessage? = null,
    val replyTo: RespondedMessage? = null,
    val extras: Extras? = null,
    val mode: Mode? = null,
    val isBot: Boolean = false,
    val isEdited: Boolean = false,
    val isTyping: Boolean? = null,
    // the text sent with an attachment (shown and edited in place of the content)
    val comment: String? = null,
    // the visitor has read it (MessageEntity.isRead)
    val isRead: Boolean? = null,
    // the message's place in its conversation as the server numbers it (1 is the first); null when not known
    val sequenceId: Long? = null,
    // what the visitor's text holds (links, mail addresses, numbers), and how a
    // message the screen makes itself (not stored, not from the server) shows
    val textMetadata: TextMetadata? = null,
    val isLocalMessage: Boolean = false,
    val editable: Boolean = true,
    val shouldDisplayOperatorImage: Boolean = true,
    val canShowDate: Boolean = false,
    val showWaitingMessages: Boolean = true,
    val isSystemMessage: Boolean = false
) {
    /** The links, mail addresses and phone numbers found in a text message. */
    data class TextMetadata(val urls: List<String>, val emails: List<String>, val phoneNumbers: List<String>)

    /** The message is a card asking for an input. */
    val isInputCard: Boolean
        get() = meta?.inputCard != null

    /** A card whose input type names no message type this screen knows. */
    val isUnImplementedCard: Boolean
        get() = meta?.inputCard?.type?.let { MessageType.fromValue(it) == null } == true

    /** The department question of a pre-chat form. */
    val isDepartmentForm: Boolean
        get() = meta?.isFormMessage == true && meta.fieldName == "department"

    /** The message types; the value is the type's name in stored and server messages. */
    enum class MessageType(private val value: String) {
        Text("text"),
        Question("question"),
        ReopenQuestion("reopen_question"),
        InfoMessage("info_message"),
        Feedback("feedback"),
        Skip("skip"),
        Image("image"),
        Video("video"),
        Audio("audio"),
        File("file"),
        Article("article"),
        InlineForm("inline_form"),
        WidgetInputDropdown("widget_input_dropdown"),
        WidgetFileUpload("widget_file_upload"),
        WidgetInputEmail("widget_input_email"),
        WidgetInputName("widget_input_name"),
        WidgetInputPassword("widget_input_password"),
        WidgetInputTelephone("widget_input_telephone"),
        WidgetSingleSelection("widget_single_selection"),
        WidgetMultiSelect("widget_multiple_selection"),
        WidgetSlider("widget_slider"),
        WidgetRangeSlider("widget_range_slider"),
        WidgetStarRating("widget_star_rating"),
        WidgetButton("widget_button"),
        WidgetForm("widget_form"),
        WidgetActionSheet("widget_action_sheet"),
        WidgetImage("widget_image"),
        WidgetVideo("widget_video"),
        ChatEndButton("chat_end_button"),
        // the other side is typing
        Typing("typing");

        fun getStringValue(): String = value

        companion object {
            fun fromValue(value: String?): MessageType? = entries.firstOrNull { it.value == value }
        }
    }

    /** Only the newest message of the list shows its card's input; the list sets this. */
    var isLastMessage: Boolean = false

    /** Where a looked-up message stands in its chat. */
    enum class MessagePosition { Top, Bottom }

    /** What an info message tells of. */
    enum class Mode { Trigger, MissedChat, ChatEnded }

    /** The sender's name, and whether it is one a person can be shown by. */
    data class MessageSender(val name: String?, val hasValidName: Boolean)

    /** A person a message names (a resource's creator or last modifier). */
    data class User(val id: String? = null, val name: String? = null)

    /** The sender as stored with a message. */
    data class SenderInfo(val sender: String?, val senderId: String?)

    /** The client time as the chat list shows it (hour and minute). */
    fun getFormattedClientTime(): String = formatTime(clientTime ?: serverTime ?: 0L)

    companion object {
        /** A time as the chat list shows it (hour and minute). */
        @JvmStatic
        fun formatTime(time: Long): String = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault()).format(java.util.Date(time))

        /**
         * A message the chat screen adds itself (the visitor's question, a form's question): [id]
         * is its time stamp, [uniqueID] the id the server later gives it ("" until then).
         */
        @JvmStatic
        fun createMessage(
            conversationId: String?,
            visitorId: String?,
            chatId: String?,
            messageType: MessageType,
            status: MessageStatus,
            id: Long,
            uniqueID: String?,
            content: String?,
            serverTime: Long,
            clientTime: Long,
            sender: String?,
            displayName: String?,
            respondedMessage: RespondedMessage? = null,
            meta: Meta? = null,
            stringResourceId: Int? = null
        ): Message = Message(
            conversationId = conversationId,
            visitorId = visitorId,
            chatId = chatId,
            messageType = messageType,
            status = status,
            id = id.toString(),
            uniqueID = uniqueID,
            stringResourceId = stringResourceId,
            content = content,
            serverTime = serverTime,
            clientTime = clientTime,
            sender = sender,
            displayName = displayName,
            acknowledgementKey = conversationId,
            meta = meta,
            respondedMessage = respondedMessage
        )
    }

    enum class MessageStatus {
        Sending, Sent, Failure, Uploading, WaitingForWms, WmsFailure;

        companion object {
            /** The message could not be sent (to the server or over the realtime connection). */
            @JvmStatic
            fun isFailed(status: MessageStatus?): Boolean = status == Failure || status == WmsFailure
        }
    }

    /** A text was sent with the attachment (shown as the message's comment). */
    val hasComment: Boolean
        get() = !comment.isNullOrEmpty()

    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val size: Long? = null,
        val type: String? = null,
        val rating: Int? = null,
        // a feedback card's answer
        val ratingMessage: String? = null,
        val feedbackTime: Long? = null,
        val isFeedbackCardExpired: Boolean? = null,
        // a file the visitor sends, and an image's blurred preview (Base64)
        val contentType: String? = null,
        val localFilePath: String? = null,
        val dimensions: Dimension? = null,
        val mimeType: String? = null,
        val blurImage: String? = null
    ) {
        /** An image's size in pixels. */
        data class Dimension(val width: Int, val height: Int)
    }

    data class Meta(
        val inputCard: InputCard? = null,
        val isInlineForm: Boolean? = null,
        val operationUser: String? = null,
        val suggestions: List<String>? = null,
        val isFromForm: Boolean? = null,
        val hasText: Boolean? = null,
        val fieldName: String? = null,
        val isSkippable: Boolean? = null,
        val displayCard: DisplayCard? = null,
        val typingDelay: Long? = null,
        // the knowledge-base resource (an article) a message shares
        val resourceId: String? = null,
        val resourceTitle: String? = null,
        // whether a form asked it; the card hides the text box while it waits; what the
        // operator's action asks ("pending"); the bot's behaviour ("wait_for_user_input") and whether
        // typing is allowed meanwhile
        val isFormMessage: Boolean? = null,
        val hideCustomMessage: Boolean? = null,
        val action: String? = null,
        val hideInput: Boolean? = null,
        val behaviour: String? = null,
        val allowTyping: Boolean? = null,
        // the message a reply answers ("card_data")
        @com.google.gson.annotations.SerializedName("card_data") val cardData: CardData? = null,
        // the resource's kind and its authors
        val resourceType: String? = null,
        val creator: User? = null,
        val lastModifier: User? = null,
        // a form question's answer format ("phone", "email"), and a bot's offer to hand the chat to an operator
        val format: String? = null,
        val canHandOff: Boolean? = null,
        val handOffConfiguration: HandOffConfiguration? = null,
        // a form question's placeholder, shown while the question itself is on its way
        val isSkeleton: Boolean? = null
    ) {
        /** What the hand-off bar says ([text]) and what the bot answers once the visitor takes it ([acknowledgement]). */
        data class HandOffConfiguration(val text: String? = null, val acknowledgement: String? = null)

        /** The message a reply answers, with the image it showed. */
        data class CardData(val type: MessageType? = null, val id: String? = null, val text: String? = null, val value: Value? = null) {
            data class Value(val image: String? = null)
        }

        /** The input a card asks for (what the input widgets read). */
        data class InputCard(
            val type: String? = null,
            val placeholder: String? = null,
            val value: String? = null,
            val error: List<String>? = null,
            val countryCode: String? = null,
            val label: String? = null,
            val defaultValue: String? = null,
            val values: List<String>? = null,
            val level: Int = 0,
            val options: com.google.gson.JsonElement? = null,
            val isMultiple: Boolean? = null,
            val minimumSelection: Int = 0,
            val maximumSelection: Int = 0,
            val selectLabel: String? = null,
            // how many files a file upload card takes
            val minimumLimit: Int? = null,
            val maximumLimit: Int? = null,
            // a file upload card's accepted extensions, a text field's length
            val allowedFileExtensions: List<String>? = null,
            val maximumLength: Int? = null
        )

        /** What a card shows above its input: an image, or a link's preview. */
        data class DisplayCard(
            val image: String? = null,
            val type: MessageType? = null,
            val linkInfo: LinkInfo? = null,
            // the rule the card's answer must follow
            val validation: Validation? = null,
            // a carousel's pages and a card's title, actions and suggestion phrases
            val title: String? = null,
            val subTitle: String? = null,
            val elements: List<Element>? = null,
            val actions: MutableList<Action>? = null,
            val phrases: List<Phrase>? = null,
            // an info card's description and article links (each an id -> title map)
            val description: String? = null,
            val articles: List<Any>? = null,
            val isHideLabel: Boolean? = null,
            // a rich card's links
            val links: List<Link>? = null,
            // a video card's link and how its image fits its frame
            val url: String? = null,
            val imagePosition: ImagePosition? = null
        ) {
            /** A link's preview: its image, page title, site icon and the site (provider) it is on. */
            data class LinkInfo(
                val thumbnailUrl: String? = null,
                val url: String? = null,
                val title: String? = null,
                val favIconLink: String? = null,
                val providerName: String? = null,
                val providerUrl: String? = null
            )

            /** How a card's image fills its frame: whole ([Fit]) or cropped to it ([Fill]). */
            enum class ImagePosition { Fit, Fill }

            /** One page of a carousel. */
            data class Element(
                val id: String? = null,
                val image: String? = null,
                val title: String? = null,
                val subTitle: String? = null,
                val actions: MutableList<Action>? = null
            )

            /** A card's button: opens [link] ("url"), or asks the host app for [clientActionName] ("client_action"). */
            data class Action(
                val type: String? = null,
                val label: String? = null,
                val name: String? = null,
                val link: String? = null,
                val clientActionName: String? = null
            )

            /** A rich card's link: its [text] (else the [url] shows) and [icon] image. */
            data class Link(val text: String? = null, val url: String? = null, val icon: String? = null)

            /** A suggestion the visitor can send with a tap. */
            data class Phrase(val text: String? = null)

            /** An answer is valid when it matches [regex] (any answer when there is none); [error] tells the visitor why not. */
            data class Validation(val regex: String? = null, val error: String? = null) {
                fun validate(input: String): Boolean {
                    val pattern = regex ?: return true
                    return pattern.isEmpty() || runCatching { Regex(pattern).matches(input) }.getOrDefault(true)
                }
            }
        }
    }

    data class RespondedMessage(
        val type: MessageType? = null,
        val id: String? = null,
        val text: String? = null,
        val uniqueID: String? = null,
        // the answer a card sent
        val value: Any? = null
    ) {
        /** One picked option of a card: its value and the label shown. */
        data class Value(val value: String?, val label: String?) {
            companion object {
                @JvmStatic
                fun getLabels(values: List<Value>): List<String?> = values.map { it.label }
            }
        }
    }

    data class Extras(
        val localFilePath: String? = null,
        val localFileSize: Long? = null,
        val chainedMessageIds: List<String>? = null,
        val uploadFileType: UploadFileType? = null,
        // an audio file's length in milliseconds, and as shown ("2:05")
        val mediaDuration: Long? = null,
        val mediaDurationText: String? = null
    ) {
        // a file's extras as the chat screen builds them; its name is read from the
        // attachment, so the path, the size and an audio file's length are what is kept
        constructor(localFilePath: String?, fileName: String?, localFileSize: Long?, durationMillis: Long, duration: String?, type: types.ExtrasType) :
            this(localFilePath, localFileSize, mediaDuration = durationMillis, mediaDurationText = duration)
    }

    /** A message sent together with others keeps their ids. */
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()
}
