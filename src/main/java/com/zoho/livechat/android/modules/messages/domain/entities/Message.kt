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
        WidgetFileUpload("widget_file_upload");

        fun getStringValue(): String = value

        companion object {
            fun fromValue(value: String?): MessageType? = entries.firstOrNull { it.value == value }
        }
    }

    enum class MessageStatus { Sending, Sent, Failure, Uploading, WaitingForWms, WmsFailure }

    data class Attachment(val url: String? = null, val fileName: String? = null, val size: Long? = null)

    data class Meta(val inputCard: InputCard? = null) {
        data class InputCard(val type: String? = null)
    }

    data class RespondedMessage(val id: String? = null, val type: String? = null, val value: Any? = null)

    data class Extras(val values: Map<String, Any?>? = null)
}
