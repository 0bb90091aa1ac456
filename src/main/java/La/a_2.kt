@file:JvmName("a_2")

package La

import Na.x_2
import kotlin.reflect.KClass

// Follows x_2 wrappers down to the descriptor they wrap.
fun a(descriptor: d_2): KClass<*>? =
    when (descriptor) {
        is x_2 -> a(descriptor.k())
        else -> null
    }

/**
 * Returns null when a finds no match or b(id) returns null.
 */
fun Qa.b_2.b(descriptor: d_2): d_2? =
    a(descriptor)?.let { id ->
        b(id)?.descriptor
    }
