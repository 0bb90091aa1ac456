/*
 * Builds a SerializationException for a map key whose descriptor kind is neither primitive nor
 * enum, and returns it.
 */
package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(ExperimentalSerializationApi::class)
internal object InvalidKeyKindExceptions {
    /**
     * The message names the key's serial name and kind and points to allowStructuredMapKeys.
     */
    fun create(keyDescriptor: SerialDescriptor): SerializationException = SerializationException(
        "Value of type '${keyDescriptor.serialName}' can't be used in JSON as a key in the map. " +
            "It should have either primitive or enum kind, but its kind is '${keyDescriptor.kind}'.\n" +
            "Use 'allowStructuredMapKeys = true' in 'Json {}' builder to convert such maps to " +
            "[key1, value1, key2, value2,...] arrays."
    )
}
