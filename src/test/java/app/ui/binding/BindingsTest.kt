/*
 * Checks the generated binding classes against their layouts under Robolectric. The first test
 * inflates or binds each layout and compares the views each binding found, by id and by parent,
 * with the constants in ViewResourceIds. The second test checks that the id and layout numbers
 * equal the constants the bindings read. The third covers the failure paths: binding a layout that
 * lacks a required id, and inflating a parent-rooted binding without a parent.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import app.resources2.StringResourceIds
import app.resources2.ViewResourceIds
import com.zoho.livechat.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    /**
     * Layouts are inflated through this wrapper rather than the bare application, so theme
     * attributes inside them resolve against the chat component theme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ChatComponent)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun bindingsInflateTheirLayoutsAndFindTheirViews() {
        val parent = FrameLayout(context)
        // With attach set to true, the root must end up as the parent's child, which the next line
        // checks.
        val card = ContactCardBinding.inflate(inflater, parent, true)
        assertSame(parent, card.root.parent)
        // In this card the root view is itself the content layout, so both fields hold one object.
        assertSame(card.root, card.contentLayout)
        assertEquals(ViewResourceIds.viewResQ8, card.badge.id)

        val host = FragmentHostBinding.inflate(inflater)
        assertSame(host.appBar, host.toolbar.parent)
        assertEquals(ViewResourceIds.viewResLowH5, ImagePagerBinding.inflate(inflater).pager.id)
        val loading = LoadingBinding.inflate(inflater, null, false)
        assertSame(loading.emptyLayout, loading.message.parent)
        assertEquals(ViewResourceIds.viewResLowY8, PlaceholderTextBinding.inflate(inflater).text4.id)
        val progress = ProgressToolbarBinding.inflate(inflater)
        assertSame(progress.appBar, progress.toolbar.parent)
        val tabs = TabPagerBinding.inflate(inflater)
        assertSame(tabs.appBar, tabs.tabs.parent)
        assertEquals(ViewResourceIds.viewResQ4, tabs.fab.id)

        // This binding takes a required parent and reports that parent as its root view, so the
        // list hangs directly under it.
        val list = RecyclerListBinding.inflate(inflater, parent)
        assertSame(parent, list.rootView)
        assertSame(parent, list.list.parent)

        // bind works on a view that is already inflated, here inflated without a parent.
        val avatar = AvatarTextBinding.bind(inflater.inflate(R.layout.binding_avatar_text, null))
        assertEquals(ViewResourceIds.viewResX8, avatar.text.id)
        assertEquals(ViewResourceIds.viewResLowJ4,
            LinearListBinding.bind(inflater.inflate(R.layout.binding_linear_list, null)).list.id)
        assertEquals(ViewResourceIds.viewResI,
            ListContainerBinding.bind(inflater.inflate(R.layout.binding_list_container, null)).list.id)
    }

    @Test
    fun viewsAndLayoutsCarryTheNumbersTheBindingsRead() {
        // Reflection over the id fields whose names start with viewRes. The count of 51 fails the
        // test as soon as such an id is added or removed.
        val pinned = R.id::class.java.fields.filter { it.name.startsWith("viewRes") }
        assertEquals(51, pinned.size)
        for (field in pinned) {
            // The field name is the assertion message, so a mismatch names the id.
            assertEquals(field.name, ViewResourceIds::class.java.getField(field.name).getInt(null), field.getInt(null))
        }
        // Each layout id must equal the string constant at the same position. The lists are
        // compared whole, in this order.
        assertEquals(
            listOf(StringResourceIds.stringResLowA, StringResourceIds.stringResLowB, StringResourceIds.stringResLowC,
                StringResourceIds.stringResLowD, StringResourceIds.stringResLowF, StringResourceIds.stringResLowH,
                StringResourceIds.stringResLowK, StringResourceIds.stringResLowI),
            listOf(R.layout.binding_image_pager, R.layout.binding_fragment_host, R.layout.binding_contact_card,
                R.layout.binding_loading, R.layout.binding_recycler_list, R.layout.binding_progress_toolbar,
                R.layout.binding_placeholder_text, R.layout.binding_tab_pager))
    }

    @Test
    fun missingViewIsNamedAndMergeLayoutNeedsAParent() {
        // The linear list layout has the divider but not the list id that ListContainerBinding looks up.
        val error = assertThrows(NullPointerException::class.java) {
            ListContainerBinding.bind(inflater.inflate(R.layout.binding_linear_list, null))
        }
        // The message carries the full resource name of the missing id, with package and type.
        assertEquals("Missing required view with ID: com.zoho.livechat.android:id/viewResI", error.message)
        // A null parent throws a NullPointerException whose message is exactly "parent".
        assertEquals("parent", assertThrows(NullPointerException::class.java) {
            RecyclerListBinding.inflate(inflater, null)
        }.message)
    }
}
