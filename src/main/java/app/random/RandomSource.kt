package app.random

import java.util.Random

/**
 * A [Random2] over a platform [Random]; bits are taken from the top of its next int.
 */
abstract class RandomSource : Random2() {
    abstract val random: Random

    override fun nextBits(bitCount: Int): Int =
        random.nextInt().ushr(32 - bitCount).and(-bitCount shr 31)
}
