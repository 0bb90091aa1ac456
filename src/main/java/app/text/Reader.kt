/*
 * Adds Reader helpers that copy, split into lines or read all text. readLines and forEachLine go
 * through lineSequence and close the reader when done, while copyTo and readText leave it open.
 */
package app.text

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    // read returns -1 at end of stream, which ends the loop. A read of zero chars writes and
    // counts nothing.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars.toLong()
        chars = read(buffer)
    }
    return charsCopied
}

fun Reader.forEachLine(action: (String) -> Unit): Unit {
    // Note: close is called at forEachLine
    val reader = if (this is BufferedReader) this else BufferedReader(this)
    return reader.use { it.lineSequence().forEach(action) }
}

fun Reader.readLines(): List<String> {
    val result = ArrayList<String>()
    forEachLine(result::add)
    return result
}

fun BufferedReader.lineSequence(): Sequence<String> {
    return LineSequence(this).constrainOnce()
}

fun Reader.readText(): String {
    val sb = StringWriter()
    copyTo(sb)
    return sb.toString()
}
