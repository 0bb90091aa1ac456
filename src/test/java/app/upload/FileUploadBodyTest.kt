/*
 * Writes a 20000-byte temp file through FileUploadBody into an okio Buffer, then checks the
 * content type, length, bytes and the progress reported for message id m1.
 */
package app.upload

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class FileUploadBodyTest {
    @Test
    fun writesTheFileAndReportsProgressOncePerStep() {
        // Byte values wrap through toByte, so an out-of-order chunk shows up in the byte
        // comparison.
        val file = File.createTempFile("upload", ".bin").apply { writeBytes(ByteArray(20000) { it.toByte() }); deleteOnExit() }
        val reported = mutableListOf<Pair<String, Int>>()
        // Each call is recorded as an id-percent pair. After 8192 bytes the percent is
        // 8192·100/20000 = 40.96, truncated to 40. After 16384 bytes it is 81. The last 3616 bytes
        // end with 100.
        val body = FileUploadBody(file, "m1", "image/png") { id, p -> reported += id to p }
        val sink = Buffer()
        body.writeTo(sink)
        assertEquals("image/png", body.contentType().toString())
        assertEquals(20000L, body.contentLength())
        assertEquals(file.readBytes().toList(), sink.readByteArray().toList())
        // 8192-byte chunks: progress before each chunk, then 100 at the end
        assertEquals(listOf(0, 40, 81, 100).map { "m1" to it }, reported)
    }
}
