/*
 * Hands the stream held in inputStreamRef to the fragment's upload call, together with the name,
 * the MIME type and a size looked up again from the Uri.
 */
package app.chat.ui

import livechat.ui.view.StringUtils

import android.net.Uri

import kotlin.jvm.internal.Ref

import java.io.InputStream

class FileStreamUploader(
    private val chatFragment: ChatFragment,
    private val suggestedName: String?,
    private val type: String?,
    private val inputStreamRef: Ref.ObjectRef<InputStream?>,
    private val fileUri: Uri?
) {
    fun run() {
        // Read when run is called, so whoever shares the holder must fill it before then.
        val inputStream = inputStreamRef.element
        val fileSize = fileUri?.let { chatFragment.getFileSize(it) }
        chatFragment.uploadFile(
            suggestedName,
            type,
            inputStream,
            StringUtils.orZero(fileSize)
        )
    }
}
