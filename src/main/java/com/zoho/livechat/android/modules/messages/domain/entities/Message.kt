package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * A chat message as the screens and repositories see it; its stored form is MessageEntity.
 */
data class Message(
    val acknowledgementKey: String? = null,
    val conversationId: String? = null,
    val chatId: String? = null,
    val id: String,
    val messageType: MessageType,
    val status: MessageStatus = MessageStatus.Sending,
    val content: String? = null,
    val attachment: Attachment? = null,
    val meta: Meta? = null,
    val respondedMessage: RespondedMessage? = null,
    val extras: Extras? = null,
    val isBot: Boolean = false,
    val isEdited: Boolean = false,
    val serverTime: Long? = null,
    val clientTime: Long? = null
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
        ChatEndButton("chat_end_button");

        fun getStringValue(): String = value

        companion object {
            fun fromValue(value: String?): MessageType? = entries.firstOrNull { it.value == value }
        }
    }

    /** Only the newest message of the list shows its card's input; the list sets this. */
    var isLastMessage: Boolean = false

    /** The client time as the chat list shows it (hour and minute). */
    fun getFormattedClientTime(): String = formatTime(clientTime ?: serverTime ?: 0L)

    companion object {
        /** A time as the chat list shows it (hour and minute). */
        @JvmStatic
        fun formatTime(time: Long): String = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault()).format(java.util.Date(time))
    }

    enum class MessageStatus { Sending, Sent, Failure, Uploading, WaitingForWms, WmsFailure }

    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val size: Long? = null,
        // cards (#9): a feedback card's answer
        val rating: Int? = null,
        val ratingMessage: String? = null,
        val feedbackTime: Long? = null,
        val isFeedbackCardExpired: Boolean? = null
    )

    data class Meta(val inputCard: InputCard? = null, val displayCard: DisplayCard? = null) {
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
            val selectLabel: String? = null
        )

        /** What a card shows above its input: an image, or a link's preview. */
        data class DisplayCard(val image: String? = null, val type: MessageType? = null, val linkInfo: LinkInfo? = null) {
            data class LinkInfo(val thumbnailUrl: String? = null, val url: String? = null)
        }
    }

    data class RespondedMessage(val id: String? = null, val type: String? = null, val value: Any? = null) {
        /** One picked option of a card: its value and the label shown. */
        data class Value(val value: String?, val label: String?) {
            companion object {
                @JvmStatic
                fun getLabels(values: List<Value>): List<String?> = values.map { it.label }
            }
        }
    }

    data class Extras(val values: Map<String, Any?>? = null)
}
