/*
 * Supplies a java.util.Random taken from a per-thread holder on each access.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomSource() {
    
    private val randomHolder = RandomThreadLocal()
    
    override val random: Random
        get() = randomHolder.get()
}
