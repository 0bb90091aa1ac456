/*
 * Uploads the file picked in an activity result after a size check. It reads the Uri, MIME type
 * and a suggested name. It then either opens a stream and passes it through a Ref holder to
 * FileStreamUploader, or shows SizeLimitDialogTask. Both UI steps run on Dispatchers.Main, and any
 * Throwable is logged, not rethrown.
 */
package app.chat.ui

import app.color.FileNameGenerator
import livechat.ui.view.StringUtils

import androidx.activity.result.ActivityResult

import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.InputStream

import kotlin.jvm.internal.Ref

class AttachmentUploadTask(
    private val result: ActivityResult?,
    private val chatFragment: ChatFragment
) {
    suspend fun run() {
        // Null when the result or its intent is null; the later calls still receive it.
        val fileUri = result?.data?.data
        val type = MobilistenUtil.getMimeType(fileUri)
        val suggestedName = FileNameGenerator.getFileNameFromUri(fileUri)
        val inputStreamRef = Ref.ObjectRef<InputStream?>()

        try {
            val fileSize = fileUri?.let { chatFragment.getFileSize(it) }
            // A size of 51,199,999 bytes goes on to upload; 51,200,000 shows the size dialog
            // instead.
            if (StringUtils.orZero(fileSize) < 51_200_000L) {
                inputStreamRef.element = chatFragment.openInputStream(fileUri)
                withContext(Dispatchers.Main) {
                    FileStreamUploader(
                        chatFragment,
                        suggestedName,
                        type,
                        inputStreamRef,
                        fileUri
                    ).run()
                }
            } else {
                withContext(Dispatchers.Main) {
                    SizeLimitDialogTask(chatFragment).run()
                }
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }
}
