/*
 * Reads header lines from the source until a blank line and adds each one to an OkHttp Headers
 * builder. All lines share a single length budget.
 */
package http.headerreader

import okhttp3.Headers
import okio.BufferedSource

class HeaderReader(private val source: BufferedSource) {
    // Bytes still allowed for all header lines together
    private var limit = 256 * 1024L

    fun readHeaders(): Headers {
        val headersBuilder = Headers.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            headersBuilder.add(line)
        }
        return headersBuilder.build()
    }

    private fun readLine(): String {
        val line = source.readUtf8LineStrict(limit)
        // Subtracts UTF-16 characters, not the line terminator. After a 100-character line, 262044
        // remain, and the next strict read throws if no newline appears within that.
        limit -= line.length
        return line
    }
}
