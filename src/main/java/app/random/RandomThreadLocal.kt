package app.random

import java.util.Random

// One platform generator per thread, made on first use.
internal class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
