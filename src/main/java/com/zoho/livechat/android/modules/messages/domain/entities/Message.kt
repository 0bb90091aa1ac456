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
        WidgetFileUpload("widget_file_upload");

        fun getStringValue(): String = value

        companion object {
            fun fromValue(value: String?): MessageType? = entries.firstOrNull { it.value == value }
        }
    }

    enum class MessageStatus { Sending, Sent, Failure, Uploading, WaitingForWms, WmsFailure }

    /** Where a looked-up message stands in its chat. */
    enum class MessagePosition { Top, Bottom }

    /** What an info message tells of. */
    enum class Mode { Trigger, MissedChat, ChatEnded }

    /** The sender's name, and whether it is one a person can be shown by. */
    data class MessageSender(val name: String?, val hasValidName: Boolean)

    /** The sender as stored with a message. */
    data class SenderInfo(val sender: String?, val senderId: String?)

    data class Attachment(
        val url: String? = null,
        val fileName: String? = null,
        val size: Long? = null,
        val type: String? = null,
        val rating: Int? = null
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
        val typingDelay: Long? = null
    ) {
        data class InputCard(val type: String? = null)
    }

    data class RespondedMessage(val type: MessageType? = null, val id: String? = null, val text: String? = null, val uniqueID: String? = null)

    data class Extras(
        val localFilePath: String? = null,
        val localFileSize: Long? = null,
        val chainedMessageIds: List<String>? = null,
        val uploadFileType: UploadFileType? = null
    )

    /** A message sent together with others keeps their ids. */
    fun isChainedMessage(): Boolean = !extras?.chainedMessageIds.isNullOrEmpty()
}
