/*
 * Supplies a new ThreadLocalRandomSource as the Random2 on each call.
 */
package app.random

internal object PlatformRandom {
    fun createRandom(): Random2 = ThreadLocalRandomSource()
}
