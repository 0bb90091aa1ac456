/*
 * Presents a BufferedReader's lines as a lazy Sequence. Each iterator reads one line ahead in
 * hasNext, caches it until next hands it out, and stops for good once readLine returns null.
 */
package app.text

import java.io.BufferedReader

class LineSequence(val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> {
        class LineIterator : Iterator<String> {
            private var nextValue: String? = null
            private var done = false

            override fun next(): String {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                val result = nextValue
                nextValue = null
                return result!!
            }

            /**
             * Repeated hasNext calls read no extra lines, because a read happens only while no
             * line is cached.
             */
            override fun hasNext(): Boolean {
                if (nextValue == null && !done) {
                    nextValue = reader.readLine()
                    if (nextValue == null) done = true
                }
                return nextValue != null
            }
        }

        return LineIterator()
    }
}
