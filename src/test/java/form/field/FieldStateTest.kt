/*
 * Tests the FieldState variants' builder-style methods, setRange, withValueChange, withValue and
 * withOnSelect, each of which returns a FieldState, sometimes the same instance. A typed change
 * reports the value with its index and name, reports a state carrying any range error, and passes
 * the new data to onChanged. withValue checks email format and matches select options, and a null
 * value or a standing error leaves the state unchanged. withOnSelect chains the new handler before
 * the old one.
 */
package form.field

import com.zoho.livechat.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FieldStateTest {

    @Test
    fun typedValueIsReportedAndCheckedAgainstTheRange() {
        val actions = mutableListOf<Pair<FieldValue, String>>()
        val states = mutableListOf<FieldStateData>()
        val changed = mutableListOf<FieldStateData.Text>()
        // The range is 2 to 4 characters; the action receives index 3 and name "city", and the
        // state callback receives each checked state.
        val field = FieldState.TextField(onChanged = { changed += it })
            .setRange(2, 4)
            .withValueChange(3, { value, name -> actions += value to name }, "city") { states += it }
            as FieldState.TextField

        // "Paris" has 5 characters, one over the maximum of 4, so the state carries
        // form_field_too_long.
        field.onValueChange(field.data.copy(text = "Paris"))

        assertEquals(listOf(FieldValue(3, "Paris") to "city"), actions)
        assertEquals(R.string.form_field_too_long, states.single().error)
        assertEquals("Paris", changed.single().text)
    }

    @Test
    fun valueChecksEmailAndSelectsMatchingOptions() {
        val seen = mutableListOf<FieldStateData>()
        FieldState.EmailField().withValue(FieldValue(0, "no-at-sign")) { seen += it }
        // rangeStart = 1 requires at least one selected option.
        val select = FieldState.SelectField(
            data = FieldStateData.Select(options = listOf(SelectOption("a"), SelectOption("b")), rangeStart = 1)
        )
        // "b" matches an option, so one is selected, which meets the minimum of 1 and gives no
        // error.
        val picked = select.withValue(FieldValue(1, "b")) { seen += it } as FieldState.SelectField
        // "zz" matches no option; zero selected is below 1, so the error is
        // form_field_too_few_selected.
        select.withValue(FieldValue(1, "zz")) { seen += it }

        assertEquals(R.string.form_field_invalid_email, seen[0].error)
        assertEquals(listOf(SelectOption("b")), picked.data.selected)
        assertNull(seen[1].error)
        assertEquals(R.string.form_field_too_few_selected, seen[2].error)
        // A null value returns the same instance.
        assertSame(select, select.withValue(FieldValue(1, null)) { seen += it })
    }

    @Test
    fun rangeStaysWhileErrorStandsAndSelectHandlersChain() {
        // This state already carries an error, so setRange below returns it unchanged.
        val withError = FieldState.TextField(FieldStateData.Text(rangeEnd = 1, error = R.string.form_field_too_long))
        assertSame(withError, withError.setRange(5, 9))

        val calls = mutableListOf<String>()
        val select = FieldState.SelectField(onSelect = { calls += "old" })
            .withOnSelect { calls += "new" } as FieldState.SelectField
        select.onSelect(emptyList())
        // The new handler runs first, then the one it replaced.
        assertEquals(listOf("new", "old"), calls)
    }
}
