/*
 * Checks country search by name and dial code, the sorted full country list, the dial-code
 * fallback and JSON parsing into Hashtable and Vector values. The tests have no setup and only
 * call static lookups and the parser.
 */
package app.color

import com.zoho.livechat.android.models.ConversationFieldRepository
import json.JsonUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Hashtable
import java.util.Vector

class CountryCodesTest {

    /**
     * Casts every element, so a search result of any other type fails with ClassCastException
     * rather than with a list mismatch.
     */
    private fun names(list: List<*>) = list.map { (it as ConversationFieldRepository).name }

    @Test
    fun countriesAreFoundByNameAndDialCode() {
        // "IND" matches "India" and also "Indian" in the middle of a name, so the search is a
        // case-insensitive substring match, and results come back in alphabetical order.
        assertEquals(listOf("British Indian Ocean Territory", "India", "Indonesia"), names(CountryCodes.searchCountries("IND")))
        // single() fails if "829" matches more than one country; the entry holds three codes in
        // one string and is found by the second of them.
        val dominican = CountryCodes.searchCountries("829").single() as ConversationFieldRepository
        assertEquals("Dominican Republic", dominican.name)
        assertEquals("+1-809, 1-829, 1-849", dominican.dialCode)
        val all = names(CountryCodes.getCountries())
        // The full list must already be in case-insensitive order and hold one entry per key of
        // dialCodeToCountry.
        assertEquals(all.sortedWith(String.CASE_INSENSITIVE_ORDER), all)
        assertEquals(CountryCodes.dialCodeToCountry.size, all.size)
    }

    @Test
    fun dialCodeFallsBackToUnitedStates() {
        assertEquals("+44", CountryCodes.getDialCode("gb"))
        assertEquals("+1", CountryCodes.getDialCode("XX"))
        assertEquals("+1", CountryCodes.getDialCode(null))
    }

    @Test
    fun jsonBecomesHashtablesAndVectors() {
        // Null values are dropped: "b" disappears and {"n":null} becomes an empty Hashtable, while
        // whole numbers come back as Long and decimals as Double.
        val table = JsonUtils.parse("""{"a":[1,2.5,"x",true,{"n":null}],"b":null}""") as Hashtable<*, *>
        assertEquals(setOf("a"), table.keys)
        val list = table["a"] as Vector<*>
        assertEquals(listOf(1L, 2.5, "x", true, Hashtable<Any, Any>()), list)
    }
}
