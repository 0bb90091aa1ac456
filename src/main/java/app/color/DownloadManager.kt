package app.color

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import app.attachments.AttachmentModels
import app.chat.cards.AudioMessageViewHolder
import app.network.JsonHelper
import app.repository.MessageRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import network.ApiClient
import java.io.File
import java.net.HttpURLConnection
import java.net.URLConnection
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Fetches the files of the chat's messages from the server, one download per message at a time,
 * into the component's file folder. A finished file is written into the message's extras (its
 * path and size, and an audio file's length), so the stored message, and the list showing it,
 * know it is here. The listeners hear of each download that ends, fetched or not.
 */
class DownloadManager private constructor() {
    private val downloads = ConcurrentHashMap.newKeySet<String>()
    private val listeners = CopyOnWriteArraySet<(String) -> Unit>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun isDownloading(messageId: String?): Boolean = messageId != null && downloads.contains(messageId)

    /** [listener] gets the message id of each download that ends (on the main thread). */
    fun addListener(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (String) -> Unit) {
        listeners.remove(listener)
    }

    /** Downloads the file of [attachment] (see [startDownload]). */
    fun download(chatId: String?, messageId: String, attachment: AttachmentModels.Attachment?, fileName: String, size: Long?) =
        startDownload(chatId, messageId, attachment?.request, fileName, size)

    /**
     * Fetches the file of message [messageId] of [chatId] with [request] into [fileName]. Nothing
     * starts without a request or while the message's file is already downloading. A file shorter
     * than [size] counts as not fetched.
     */
    fun startDownload(chatId: String?, messageId: String, request: AttachmentModels.Request?, fileName: String, size: Long?) {
        if (request == null || !downloads.add(messageId)) return
        Thread({
            try {
                fetch(chatId, messageId, request, fileName, size ?: 0L)
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            } finally {
                downloads.remove(messageId)
                mainHandler.post { listeners.forEach { runCatching { it(messageId) }.onFailure(LiveChatUtil::log) } }
            }
        }, "download-$messageId").start()
    }

    private fun fetch(chatId: String?, messageId: String, request: AttachmentModels.Request, fileName: String, size: Long) {
        val connection: HttpURLConnection = ApiClient.openConnection(request.toUrl())
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                LiveChatUtil.log("DownloadManager | $messageId | ${connection.responseCode}")
                return
            }
            val file = FileNameGenerator.writeFileToCacheDirectory(connection.inputStream, fileName) ?: return
            if (file.length() < size) {
                file.delete()
                return
            }
            val contentType = connection.contentType ?: URLConnection.guessContentTypeFromName(fileName)
            val duration = if (contentType?.startsWith("audio/") == true) durationOf(file) else null
            val repository = MessageRepository.getInstance(MobilistenInitProvider.e() ?: return)
            val gson = JsonHelper.getGson()
            val stored = repository.findMessage(chatId, messageId, false).data?.extras
                ?.let { gson.fromJson(it, Message.Extras::class.java) } ?: Message.Extras()
            val extras = stored.copy(
                localFilePath = file.absolutePath,
                localFileSize = file.length(),
                mediaDuration = duration ?: stored.mediaDuration,
                mediaDurationText = duration?.let { AudioMessageViewHolder.formatDuration(it.toString()) } ?: stored.mediaDurationText
            )
            repository.updateExtras(chatId, messageId, gson.toJson(extras))
        } finally {
            connection.disconnect()
        }
    }

    /** The audio file's length in milliseconds; 0 when it cannot be read. */
    private fun durationOf(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            LiveChatUtil.log(e)
            0L
        } finally {
            retriever.release()
        }
    }

    companion object {
        private val shared by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance(): DownloadManager = shared
    }
}
