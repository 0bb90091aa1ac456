package com.zoho.livechat.android.modules.messages.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.MessageRepository
import app.resources2.SettingsModel
import com.google.gson.JsonParser
import com.zoho.livechat.android.models.ImageItem
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The image viewer's pages: a chat's image messages (and picture files) from the messages store, with their files. */
class ImageViewerViewModel : ViewModel() {
    private val messageRepository = MessageRepository()
    private val imageFilesState = MutableStateFlow<List<ImageItem>>(emptyList())

    /** The chat's images whose file is on the device, in the order they were sent. */
    val imageFiles: StateFlow<List<ImageItem>> = imageFilesState.asStateFlow()

    fun loadImages(chatId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The chat list shows pictures sent as files too (their rows open the viewer).
            val messages = messageRepository.getMessagesByTypes(null, chatId, listOf(Message.MessageType.Image, Message.MessageType.File))
            imageFilesState.value = messages.mapNotNull { it.toImageItem() }
        }
    }

    private fun MessageEntity.toImageItem(): ImageItem? {
        // The file the chat keeps of the image is the stored extras' localFilePath.
        val path = extras?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("localFilePath")?.asString }.getOrNull() }
        val file = path?.let { File(it) }?.takeIf { it.exists() } ?: return null
        val fileName = attachment?.let { SettingsModel.getGson().fromJson(it, Message.Attachment::class.java)?.fileName }
        if (type == Message.MessageType.File.getStringValue() &&
            URLConnection.guessContentTypeFromName(fileName.toString())?.startsWith("image/") != true
        ) return null
        // As the chat screen does: a server time of zero or less is missing, the client's is used.
        val shownTime = time.serverTime.takeIf { it > 0L } ?: time.clientTime ?: 0L
        return ImageItem(messageId, file, fileName, shownTime)
    }
}
