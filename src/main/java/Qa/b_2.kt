package Qa

import La.d_2
import kotlin.reflect.KClass

// The contextual entries registered by class; b(kClass) finds the one for a class.
public class b_2(private val contextual: Map<KClass<*>, Contextual>) {
    public fun b(kClass: KClass<*>): Contextual? = contextual[kClass]

    public interface Contextual {
        public val descriptor: d_2
    }
}
