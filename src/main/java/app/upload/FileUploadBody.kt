/*
 * Streams a file as an OkHttp request body in 8 KB chunks and reports the upload percentage for a
 * message id to an optional listener. For each chunk, writeTo computes the percentage, notifies
 * the listener when it has changed, and then writes the chunk to the sink. A final 100 is sent
 * only after the whole file has been written.
 */
package app.upload

import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

internal class FileUploadBody(
    val file: File, val messageId: String,
    val contentType: String, var progressListener :((String,Int) -> Unit)?
) : RequestBody() {
    /**
     * Kept on the instance, so a percentage repeated across consecutive chunks is reported only
     * once.
     */
    private var lastProgress = -1
    override fun contentLength(): Long = file.length()
    override fun contentType(): MediaType = contentType.toMediaType()
    override fun writeTo(sink: BufferedSink) {
        val fileLength = contentLength().toDouble()
        val buffer = ByteArray(8192)
        val inputStream = FileInputStream(file)
        // Read or write failures close the stream and are rethrown, so the listener does not
        // receive 100 when the upload failed.
        runCatching {
            var uploaded = 0.0
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1) {
                // Computed before the current chunk is counted, so it reflects bytes already
                // written: a 16384-byte file reports 0, then 50, then the final 100. An empty file
                // never enters the loop and reports only 100.
                val currentProgress: Int = (uploaded / fileLength * 100).toInt()
                uploaded += read.toDouble()

                if (currentProgress != lastProgress) {
                    progressListener?.invoke(messageId, currentProgress)
                }

                lastProgress = currentProgress
                sink.write(buffer, 0, read)
            }
        }.onFailure { inputStream.close() }.getOrThrow()
        //progress completed
        progressListener?.invoke(messageId, 100)
        inputStream.close()
    }
}
