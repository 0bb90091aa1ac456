/*
 * Checks that ChatSessionStore returns one instance until clearInstance. clearCaches empties
 * conversations but leaves cacheLazy. Flags set on one instance are still read by the next one,
 * and the new instance's gsonLazy writes the old cache map as compact JSON.
 */
package app.session

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatSessionStoreTest {

    @Test
    fun oneStoreServesTheSessionAndFlagsOutliveIt() {
        val store = ChatSessionStore.getOrCreateInstance()
        assertSame(store, ChatSessionStore.getOrCreateInstance())
        store.putFlag("typing", true)
        store.conversations["c1"] = "open"
        store.cacheLazy["k"] = "v"
        store.clearCaches()
        assertTrue(store.conversations.isEmpty())
        assertEquals("v", store.cacheLazy["k"])

        ChatSessionStore.clearInstance()
        val next = ChatSessionStore.getOrCreateInstance()
        assertNotSame(store, next)
        assertEquals(true, next.getFlag("typing"))
        assertEquals("{\"k\":\"v\"}", next.gsonLazy.toJson(store.cacheLazy))
    }
}
