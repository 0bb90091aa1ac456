/*
 * Checks which WriteMode selectWriteMode picks for a descriptor. Lists use LIST, and maps with
 * string keys use MAP. Maps with list keys use LIST only when allowStructuredMapKeys is set, and
 * they throw SerializationException otherwise.
 */
package app.serialization

import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class WriteModeTest {
    @Test
    fun mapKeysChooseTheMode() {
        val ints = ListSerializer(Int.serializer()).descriptor
        val byName = MapSerializer(String.serializer(), Int.serializer()).descriptor
        val byList = MapSerializer(ListSerializer(Int.serializer()), Int.serializer()).descriptor
        assertEquals(WriteMode.LIST, Json.selectWriteMode(ints))
        assertEquals(WriteMode.MAP, Json.selectWriteMode(byName))
        // With structured keys allowed, such a map is written as one array of alternating keys and
        // values, hence LIST.
        assertEquals(WriteMode.LIST, Json { allowStructuredMapKeys = true }.selectWriteMode(byList))
        assertThrows(SerializationException::class.java) { Json.selectWriteMode(byList) }
    }
}
