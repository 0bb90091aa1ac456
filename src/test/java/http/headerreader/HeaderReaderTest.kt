/*
 * Checks that HeaderReader reads CRLF-terminated "Name: value" lines up to the blank line, finds
 * names regardless of case, and leaves the body in the source. It also checks that the reader
 * throws EOFException when the source ends before the blank line.
 */
package http.headerreader

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.EOFException

class HeaderReaderTest {
    @Test
    fun readsHeadersUpToTheBlankLine() {
        val source = Buffer().writeUtf8("Content-Type: text/plain\r\nX-Chat-Id: 7\r\n\r\nbody")
        val headers = HeaderReader(source).readHeaders()
        assertEquals(2, headers.size)
        // The name was written "Content-Type" and is found as "content-type".
        assertEquals("text/plain", headers["content-type"])
        assertEquals("7", headers["X-Chat-Id"])
        assertEquals("body", source.readUtf8())
    }

    @Test(expected = EOFException::class)
    fun streamEndingInsideTheHeadersFails() {
        // The source ends without the blank line that closes the headers.
        HeaderReader(Buffer().writeUtf8("X-Chat-Id: 7\r\n")).readHeaders()
    }
}
