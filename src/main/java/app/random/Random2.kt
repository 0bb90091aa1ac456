/*
 * An abstract random generator whose subclasses supply only nextBits; every other method here
 * derives its result from that source. The companion Default forwards each call to one generator
 * created by PlatformRandom and serializes as a singleton proxy.
 */
package app.random

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable

abstract class Random2 {

    open fun nextDouble(): Double {
        return RandomDoubleHelper.fromBits(nextBits(26), nextBits(27))
    }

    open fun nextInt(): Int {
        return nextBits(32)
    }

    open fun nextIntUntil(until: Int): Int {
        return nextIntRange(0, until)
    }


    open fun nextIntRange(from: Int, until: Int): Int {
        RandomChecks.checkRange(from, until)

        val range = until - from
        // Int.MIN_VALUE appears when until - from overflows by exactly 2^31, e.g. from =
        // Int.MIN_VALUE, until = 0; other overflows leave range negative and take the retry loop
        // below.
        return if (range > 0 || range == Int.MIN_VALUE) {
            // -range and range keeps only the lowest set bit, so it equals range only for a
            // single-bit value, e.g. 8: -8 and 8 = 8, while 6: -6 and 6 = 2.
            if ((-range and range) == range) { // range is a power of two
                val bitCount = RandomChecks.log2(range)
                // For range 8, three bits give 0..7, so the result spans from..from+7 with no
                // rejection needed.
                from + nextBits(bitCount)
            } else {
                from + rejectionSampling(range)
            }
        } else {
            var random = nextInt()
            while (random !in from until until) {
                random = nextInt()
            }
            random
        }

    }

    // Draws again while the value falls into the incomplete last bucket, so the remainder stays unbiased
    private fun rejectionSampling(bound: Int): Int {
        var value: Int
        var bits: Int
        do {
            // ushr(1) yields a non-negative 31-bit value; the loop test overflows below zero only
            // when value lies in the final partial block of size bound.
            value = nextInt().ushr(1)
            bits = value % bound
        } while (value - bits + (bound - 1) < 0)
        return bits
    }

    abstract fun nextBits(bitCount: Int): Int

    companion object Default : Random2(), Serializable {

        /**
         * Created once when the companion initializes and shared by all forwarded calls.
         */
        private val defaultRandom: Random2 = PlatformRandom.createRandom()

        object Serialized : Serializable {
            private const val serialVersionUID = 0L

            // Resolves to the companion, so deserialization always yields the single Default
            // instance.
            private fun readResolve(): Any = Random2
        }

        /**
         * Writes the proxy instead of the companion, so no generator state goes into the stream.
         */
        private fun writeReplace(): Any = Serialized

        /**
         * Rejects streams that carry the companion directly instead of the proxy.
         */
        private fun readObject(input: ObjectInputStream): Unit =
            throw InvalidObjectException("Deserialization is supported via proxy only")

        override fun nextBits(bitCount: Int): Int = defaultRandom.nextBits(bitCount)

        override fun nextDouble(): Double = defaultRandom.nextDouble()

        override fun nextInt(): Int = defaultRandom.nextInt()

        override fun nextIntUntil(until: Int): Int = defaultRandom.nextIntUntil(until)

        override fun nextIntRange(from: Int, until: Int): Int = defaultRandom.nextIntRange(from, until)
    }
}
