package Na

import La.d_2

// A nullable wrapper over a descriptor: same elements, k() gives the wrapped one.
public class x_2(private val original: d_2) : d_2 {
    public fun k(): d_2 = original

    override fun e(): Int = original.e()

    override fun h(index: Int): d_2 = original.h(index)
}
