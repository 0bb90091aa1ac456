/*
 * Checks the reader extensions. readLines drops the final line break but keeps empty lines,
 * readText returns the text unchanged, and a lineSequence can be iterated only once.
 */
package app.text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.BufferedReader
import java.io.StringReader

class ReaderTest {
    @Test
    fun readsLinesAndText() {
        assertEquals(listOf("a", "", "b"), StringReader("a\n\nb\n").readLines())
        assertEquals("x\ny", StringReader("x\ny").readText())
        val lines = BufferedReader(StringReader("1\n2")).lineSequence()
        assertEquals(listOf("1", "2"), lines.toList())
        assertThrows(IllegalStateException::class.java) { lines.toList() } // iterated only once
    }
}
