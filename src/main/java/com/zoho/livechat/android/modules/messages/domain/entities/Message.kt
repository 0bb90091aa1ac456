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
    val isTyping: Boolean? = null
) {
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
        // cards (#9)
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
        // cards (#10): the other side is typing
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

    /** The sender as stored with a message. */
    data class SenderInfo(val sender: String?, val senderId: String?)

    /** The client time as the chat list shows it (hour and minute). */
    fun getFormattedClientTime(): String = formatTime(clientTime ?: serverTime ?: 0L)

    companion object {
        /** A time as the chat list shows it (hour and minute). */
        @JvmStatic
        fun formatTime(time: Long): String = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault()).format(java.util.Date(time))

        // chat screen D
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

    enum class MessageStatus { Sending, Sent, Failure, Uploading, WaitingForWms, WmsFailure }

    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val size: Long? = null,
        val type: String? = null,
        val rating: Int? = null,
        // cards (#9): a feedback card's answer
        val ratingMessage: String? = null,
        val feedbackTime: Long? = null,
        val isFeedbackCardExpired: Boolean? = null
    )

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
        // cards (#10): the knowledge-base resource (an article) a message shares
        val resourceId: String? = null,
        val resourceTitle: String? = null,
        // chat screen D: a form question's answer format ("phone", "email"), and a bot's offer to hand the chat to an operator
        val format: String? = null,
        val canHandOff: Boolean? = null,
        val handOffConfiguration: HandOffConfiguration? = null
    ) {
        // chat screen D
        /** The message is a question of a form the chat runs. */
        val isFormMessage: Boolean
            get() = isFromForm == true

        /** What the hand-off bar says ([text]) and what the bot answers once the visitor takes it ([acknowledgement]). */
        data class HandOffConfiguration(val text: String? = null, val acknowledgement: String? = null)

        /** The input a card asks for (cards #9: what the input widgets read). */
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
            // chat screen D: a file upload card's accepted extensions and file count, a text field's length
            val allowedFileExtensions: List<String>? = null,
            val maximumLimit: Int = 0,
            val maximumLength: Int? = null
        )

        /** What a card shows above its input: an image, or a link's preview. */
        data class DisplayCard(val image: String? = null, val type: MessageType? = null, val linkInfo: LinkInfo? = null,
            // chat screen D: a carousel card's images
            val elements: List<Element>? = null) {
            /** One image of a carousel card. */
            data class Element(val id: String? = null, val image: String? = null)

            data class LinkInfo(val thumbnailUrl: String? = null, val url: String? = null)
        }
    }

    data class RespondedMessage(
        val type: MessageType? = null,
        val id: String? = null,
        val text: String? = null,
        val uniqueID: String? = null,
        // cards (#9): the answer a card sent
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
        val uploadFileType: UploadFileType? = null
    )

    /** A message sent together with others keeps their ids. */
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()
}
