/*
 * Chooses the JSON write mode from a descriptor's kind, and for map keys it first unwraps
 * contextual and inline descriptors to find the real key kind.
 */
package app.serialization

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.getContextualDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

fun SerialDescriptor.resolveDescriptor(module: SerializersModule): SerialDescriptor = when {
    // A contextual descriptor is replaced by the one registered in the module and resolved again;
    // if none is registered, the descriptor itself is kept.
    kind == SerialKind.CONTEXTUAL -> module.getContextualDescriptor(this)?.resolveDescriptor(module) ?: this
    // An inline class counts as its single wrapped element, so a value class over Int resolves to
    // Int.
    isInline -> getElementDescriptor(0).resolveDescriptor(module)
    else -> this
}

@OptIn(ExperimentalSerializationApi::class)
fun Json.selectWriteMode(desc: SerialDescriptor): WriteMode = when (desc.kind) {
    is PolymorphicKind -> WriteMode.POLY_OBJ
    StructureKind.LIST -> WriteMode.LIST
    StructureKind.MAP -> {
        // Only the key type decides the mode: Map<String, X> gets MAP, while a data-class key is
        // written in LIST mode when allowStructuredMapKeys is on and otherwise makes encoding
        // throw.
        val keyDesc = desc.getElementDescriptor(0).resolveDescriptor(serializersModule)
        when (keyDesc.kind) {
            is PrimitiveKind, SerialKind.ENUM -> WriteMode.MAP
            else -> when {
                configuration.allowStructuredMapKeys -> WriteMode.LIST
                else -> throw InvalidKeyKindExceptions.create(keyDesc)
            }
        }
    }
    else -> WriteMode.OBJ
}
