@file:JvmName("e_2")

package La

// Iterates over the element descriptors in index order.
public fun d_2.a(): Iterable<d_2> = Iterable {
    object : Iterator<d_2> {
        private var a: Int = this@a.e()

        override fun hasNext(): Boolean {
            return a > 0
        }

        /**
         * With e() = 3, a counts 3, 2, 1 and yields h(0), h(1), h(2).
         */
        override fun next(): d_2 =
            this@a.h(this@a.e() - a--)
    }
}
