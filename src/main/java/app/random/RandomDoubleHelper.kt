package app.random

internal object RandomDoubleHelper {
    // Joins 26 high and 27 low bits into a 53-bit value, scaled into [0, 1).
    fun fromBits(hi26: Int, low27: Int): Double =
        (hi26.toLong().shl(27) + low27) / (1L shl 53).toDouble()
}
