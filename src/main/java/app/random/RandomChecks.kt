package app.random

internal object RandomChecks {
    fun checkRange(from: Int, until: Int) {
        require(until > from) { "Random range is empty: [$from, $until)." }
    }

    // Index of the highest set bit; for a power of two, the number of bits it spans.
    fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
}
