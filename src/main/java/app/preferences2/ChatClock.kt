package app.preferences2

/** The time the chat code stamps rows and messages with. */
object ChatClock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /**
     * Reads the server's clock (the Date header of its answer) off the main thread and keeps the
     * difference to this device's clock in SessionState.
     */
    @JvmStatic
    fun syncTime() {
        Thread {
            try {
                val connection = network.ApiClient.openConnection(app.network.JsonHelper.formatUrl(""))
                connection.requestMethod = "HEAD"
                val serverTime = connection.date
                connection.disconnect()
                if (serverTime > 0) app.session.SessionState.setServerTimeOffset(serverTime - now())
            } catch (e: Exception) {
                com.zoho.livechat.android.utils.LiveChatUtil.log(e)
            }
        }.start()
    }

    private var scheduledCallback: android.net.ConnectivityManager.NetworkCallback? = null

    private fun connectivityManager(): android.net.ConnectivityManager? =
        com.zoho.livechat.android.provider.MobilistenInitProvider.e()
            ?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager?

    /** Drops the task waiting for the network, if one is. */
    @JvmStatic
    fun reset() {
        synchronized(this) {
            scheduledCallback?.let { callback -> runCatching { connectivityManager()?.unregisterNetworkCallback(callback) } }
            scheduledCallback = null
        }
    }

    /** Starts [task] once the device has a network again; a later schedule or reset replaces it. */
    @JvmStatic
    fun schedule(task: Thread) {
        val manager = connectivityManager() ?: return
        val callback = object : android.net.ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) {
                synchronized(this@ChatClock) {
                    if (scheduledCallback !== this) return
                    scheduledCallback = null
                }
                runCatching { manager.unregisterNetworkCallback(this) }
                task.start()
            }
        }
        synchronized(this) {
            reset()
            scheduledCallback = callback
        }
        manager.registerDefaultNetworkCallback(callback)
    }

    /**
     * Sends [file] ([fileName], [fileSize] bytes of [mimeType]) in [fragment]'s chat as a message
     * with the local id [id] (the time the visitor picked or recorded it). A file that came without
     * an [inputStream] is the recorder's voice note; any other is an image, video, audio or document
     * by its MIME type. The message is shown at once ([canUpdateUI] also scrolls the list to it)
     * and the repository uploads the file from its local path. The picked file's stream, already
     * copied into [file], is closed here. Nothing is sent without a file.
     */
    @JvmStatic
    fun sendFileTask(
        file: java.io.File?,
        id: Long?,
        inputStream: java.io.InputStream?,
        fileName: String?,
        fileSize: Long,
        mimeType: String?,
        fragment: app.chat.ui.ChatFragment,
        canUpdateUI: Boolean
    ) {
        try {
            file ?: return
            val type = mimeType.orEmpty()
            val (messageType, uploadFileType) = when {
                inputStream == null -> com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType.Audio to upload.UploadFileType.VoiceNote
                type.contains("image") -> com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType.Image to upload.UploadFileType.Image
                type.contains("video") -> com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType.Video to upload.UploadFileType.Video
                type.contains("audio") -> com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType.Audio to upload.UploadFileType.Audio
                else -> com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageType.File to upload.UploadFileType.Document
            }
            val message = messages.MessageUtils.createMessage(
                fragment.chat, null, id ?: now(),
                com.zoho.livechat.android.utils.LiveChatUtil.getAnnonID(),
                com.zoho.livechat.android.utils.LiveChatUtil.getVisitorName(),
                messageType = messageType,
                status = com.zoho.livechat.android.modules.messages.domain.entities.Message.MessageStatus.Uploading
            )?.copy(
                attachment = com.zoho.livechat.android.modules.messages.domain.entities.Message.Attachment(
                    fileName = fileName,
                    size = fileSize,
                    type = mimeType,
                    localFilePath = file.absolutePath,
                    mimeType = mimeType
                ),
                extras = com.zoho.livechat.android.modules.messages.domain.entities.Message.Extras(
                    localFilePath = file.absolutePath,
                    localFileSize = fileSize,
                    uploadFileType = uploadFileType
                )
            ) ?: return
            fragment.chatViewModel.addMessageAsync(message, canUpdateUI) { fragment.scrollToBottom() }
            fragment.sendMessageToChat(fragment.chat, message)
        } catch (e: Exception) {
            com.zoho.livechat.android.utils.LiveChatUtil.log(e)
        } finally {
            runCatching { inputStream?.close() }
        }
    }
}
