package com.zoho.livechat.android.modules.messages.domain.entities

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider
import upload.UploadFileType

/** What the chat screen shows of a message outside its bubble (the reply and edit bar). */
object MessageFactory {
    /**
     * One line telling what [message] holds: its text, an article's title, or an attachment's file
     * name (else the kind of attachment), laid out at [textSize] pixels.
     */
    @JvmStatic
    fun getPreviewText(message: Message, textSize: Float): CharSequence {
        val text = when (message.messageType) {
            Message.MessageType.Image, Message.MessageType.Video, Message.MessageType.Audio, Message.MessageType.File ->
                message.attachment?.fileName?.takeIf { it.isNotBlank() } ?: label(message)
            Message.MessageType.Article -> message.meta?.resourceTitle ?: message.content ?: label(message)
            else -> message.content.orEmpty()
        }.replace('\n', ' ').trim()
        val preview = SpannableString(text)
        if (textSize > 0f) {
            preview.setSpan(AbsoluteSizeSpan(textSize.toInt()), 0, preview.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return preview
    }

    private fun label(message: Message): String {
        val resId = when (message.messageType) {
            Message.MessageType.Image -> R.string.siq_preview_image
            Message.MessageType.Video -> R.string.siq_preview_video
            Message.MessageType.Audio ->
                if (message.extras?.uploadFileType == UploadFileType.VoiceNote) R.string.siq_preview_voice_note else R.string.siq_preview_audio
            Message.MessageType.Article -> R.string.siq_preview_article
            else -> R.string.siq_preview_file
        }
        return MobilistenInitProvider.e()?.getString(resId) ?: message.messageType.name
    }
}
