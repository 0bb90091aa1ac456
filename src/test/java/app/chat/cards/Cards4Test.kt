/*
 * Checks that a rich card message, bound through the shared list host, becomes a CardMessageHolder
 * that shows the message text, one row per link and a filtered list of actions. It then clicks the
 * first link row and reads the next started intent from the activity's shadow, expecting a view
 * intent for that link's address.
 */
package app.chat.cards

import android.content.Intent
import android.view.View
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.Meta.DisplayCard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The chat list shows a rich card: its text, its links and its actions. */
@RunWith(RobolectricTestRunner::class)
class Cards4Test : ListHost() {
    @Test
    fun richCardShowsItsLinksAndOpensOne() {
        // The second link's text is a single space, so it counts as blank; the assertions below
        // expect that row to show its address instead, and to hide its divider.
        val card = DisplayCard(links = listOf(DisplayCard.Link("Order status", "https://example.com/orders"), DisplayCard.Link(" ", "https://example.com/help")),
            actions = mutableListOf(DisplayCard.Action(type = "url", label = "Shop", link = "https://example.com/shop"),
                DisplayCard.Action(type = "client_action", label = "Add", clientActionName = "notRegistered")))
        val message = Message(id = "l1", messageType = Message.MessageType.Text, content = "Useful links", meta = Message.Meta(displayCard = card))

        val holder = show(message) as CardMessageHolder
        assertEquals("Useful links", holder.messageTextView.text.toString())
        // Link rows are found by adapter position in the nested list. This works because show lays
        // the outer list out on a fixed-size screen before it returns the holder.
        val link = { i: Int -> holder.linksView.findViewHolderForAdapterPosition(i) as CardMessageHolder.LinkAdapter.LinkViewHolder }
        assertEquals("Order status", link(0).text.text.toString())
        assertEquals("https://example.com/help", link(1).text.text.toString())
        // Link 1 is the last of the two links, and its divider is expected to be hidden.
        assertEquals(View.GONE, link(1).divider.visibility)
        // the action the host app has not registered is left out
        assertEquals(1, holder.actionsView.adapter!!.itemCount)

        // The click is expected to start an activity from the test's chat screen, so that
        // activity's shadow holds the intent.
        link(0).container.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/orders", opened.dataString)
    }
}
