package app.chat.listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The option picked in a picker: the text shown, the answer's type, its value and id. */
fun interface SelectionCallback {
    fun onSelected(displayText: String, messageType: Message.MessageType?, value: String?, id: String?)
}
