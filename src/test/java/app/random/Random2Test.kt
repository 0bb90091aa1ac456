/*
 * Checks that Random2's helpers stay in range and that the object keeps its identity through Java
 * serialization.
 */
package app.random

import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class Random2Test {
    @Test
    fun numbersFallInTheirRange() {
        repeat(200) {
            // Upper bounds are exclusive, so nextIntRange(5, 12) gives 5 through 11.
            assertTrue(Random2.nextIntRange(5, 12) in 5 until 12)
            assertTrue(Random2.nextIntRange(0, 16) in 0 until 16) // power-of-two span
            // Only the lower bound can fail here, since no Int exceeds Int.MAX_VALUE.
            assertTrue(Random2.nextIntRange(-2, Int.MAX_VALUE) >= -2) // span wraps past Int.MAX_VALUE
            assertTrue(Random2.nextIntUntil(3) in 0 until 3)
            val d = Random2.nextDouble()
            assertTrue(d >= 0.0 && d < 1.0)
        }
        // An empty range, where both bounds are equal, throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Random2.nextIntRange(4, 4) }
    }

    @Test
    fun defaultSurvivesSerializationAsItself() {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { o -> o.writeObject(Random2) } }
        // assertSame needs deserialization to resolve back to the existing Random2 object rather
        // than create a new one.
        assertSame(Random2, ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject())
    }
}
