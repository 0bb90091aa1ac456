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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The image viewer's pages: a chat's image messages from the messages store, with their files. */
class ImageViewerViewModel : ViewModel() {
    private val messageRepository = MessageRepository()
    private val imageFilesState = MutableStateFlow<List<ImageItem>>(emptyList())

    /** The chat's images whose file is on the device, in the order they were sent. */
    val imageFiles: StateFlow<List<ImageItem>> = imageFilesState.asStateFlow()

    fun loadImages(chatId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val messages = messageRepository.getMessagesByType(null, chatId, Message.MessageType.Image).data?.first().orEmpty()
            imageFilesState.value = messages.mapNotNull { it.toImageItem() }
        }
    }

    private fun MessageEntity.toImageItem(): ImageItem? {
        // The file the chat keeps of the image is the stored extras' localFilePath.
        val path = extras?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("localFilePath")?.asString }.getOrNull() }
        val file = path?.let { File(it) }?.takeIf { it.exists() } ?: return null
        val fileName = attachment?.let { SettingsModel.getGson().fromJson(it, Message.Attachment::class.java)?.fileName }
        // As the chat screen does: a server time of zero or less is missing, the client's is used.
        val shownTime = time.serverTime.takeIf { it > 0L } ?: time.clientTime ?: 0L
        return ImageItem(messageId, file, fileName, shownTime)
    }
}
