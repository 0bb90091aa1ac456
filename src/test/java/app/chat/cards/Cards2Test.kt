/*
 * Robolectric tests that bind chat messages into the ListHost list and check the card views. They
 * cover an article card, phrase chips, a carousel display card with its actions, an info card with
 * article links, and a card whose pages carry their own actions. Clicks go straight to views, and
 * started activities are read from the application's shadow. Client actions reach a listener that
 * each test registers through ChatActions, and the After method clears it again.
 */
package app.chat.cards

import android.view.View
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.listeners.SalesIQActionListener
import android.os.Looper
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.activities.ArticlesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat list shows the display cards, the shared article card and the media messages. */
@RunWith(RobolectricTestRunner::class)
class Cards2Test : ListHost() {
    /**
     * ChatActions and the listener registry are global, so each test's registrations are cleared
     * to keep them out of the next test.
     */
    @After
    fun forgetActions() {
        app.chat.model.ListenerRegistry.setListeners(java.util.ArrayList<Any>())
        ZohoLiveChat.ChatActions.unregister("addToCart")
        ZohoLiveChat.ChatActions.setActionListener(null)
    }

    @Test
    fun articleCardShowsItsLastAuthorAndOpensTheArticle() {
        val meta = Message.Meta(resourceId = "a7", resourceTitle = "Returns", resourceType = "article",
            creator = Message.User("u1", "Ann"), lastModifier = Message.User("u2", "Bob"))
        // The author shown is the last modifier, not the creator. The subtitle is the resource
        // title.
        val holder = show(Message(id = "r2", messageType = Message.MessageType.Article, meta = meta)) as ArticleMessageHolder
        assertEquals("Bob", holder.authorView.text.toString())
        assertEquals("Returns", holder.subtitleView.text.toString())
        holder.cardContainer.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Tapping the card starts ArticlesActivity with the resource id as article_id.
        assertEquals(ArticlesActivity::class.java.name, opened.component!!.className)
        assertEquals("a7", opened.getStringExtra("article_id"))
    }

    @Test
    fun phraseChipSendsItsTextWhileTheChatIsOpen() {
        // The empty phrase gets no chip, so only one child is expected.
        val card = Message.Meta.DisplayCard(phrases = listOf(Message.Meta.DisplayCard.Phrase("Track order"), Message.Meta.DisplayCard.Phrase("")))
        val message = Message(id = "p1", messageType = Message.MessageType.Text, content = "Pick one", meta = Message.Meta(displayCard = card))
        val holder = show(message) as DisplayCardViewHolder2
        assertEquals(1, holder.phraseContainer.childCount)
        holder.phraseContainer.getChildAt(0).findViewById<View>(R.id.phraseClickable).performClick()
        // Exactly one answer is recorded for the tap: the phrase as text, the dropdown input type,
        // the phrase again and null.
        assertEquals(listOf("Track order", Message.MessageType.WidgetInputDropdown, "Track order", null), answers.single())

        // Bound with this chat object instead, the whole phrase row is GONE.
        val ended = show(message, SalesIQChat("conv1", "chat1", "visitor1", 0L, 4)) as DisplayCardViewHolder2
        assertEquals(View.GONE, ended.phraseContainer.visibility)
    }

    /**
     * Two pages and three actions. The third names a client action that is never registered.
     */
    private val carousel = Message(id = "d1", messageType = Message.MessageType.Text, meta = Message.Meta(displayCard = Message.Meta.DisplayCard(
        title = "Shoes",
        elements = listOf(Message.Meta.DisplayCard.Element(id = "e1", image = "http://localhost/1.png"), Message.Meta.DisplayCard.Element(id = "e2")),
        actions = mutableListOf(
            Message.Meta.DisplayCard.Action(type = "url", label = "Shop", link = "https://example.com/shoes"),
            Message.Meta.DisplayCard.Action(type = "client_action", label = "Add", name = "add", clientActionName = "addToCart"),
            Message.Meta.DisplayCard.Action(type = "client_action", label = "Hidden", name = "x", clientActionName = "notRegistered")
        )
    )))

    /**
     * findViewHolderForAdapterPosition gives null for a position without a laid-out holder, and
     * the cast then throws.
     */
    private fun DisplayCardHolder.action(index: Int) =
        actionsRecycler.findViewHolderForAdapterPosition(index) as DisplayCardHolder.CardActionAdapter.CardActionViewHolder

    @Test
    fun displayCardOpensItsLinkAndAsksTheHostApp() {
        val asked = mutableListOf<String?>()
        ZohoLiveChat.ChatActions.register("addToCart")
        ZohoLiveChat.ChatActions.setActionListener(SalesIQActionListener { payload, listener ->
            asked.add(payload.id)
            listener.onSuccess("Added")
        })
        val holder = show(carousel) as DisplayCardHolder
        // The unregistered client action is left out, so three actions show as two.
        assertEquals(2, holder.elementsRecycler.adapter!!.itemCount)
        assertEquals(2, holder.actionsRecycler.adapter!!.itemCount)
        // A url action starts an activity whose data is its link.
        holder.action(0).actionLayout.performClick()
        assertEquals("https://example.com/shoes", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        holder.action(1).actionLayout.performClick()
        relayout()
        // The client action sends the id of the page in view, here the first. The listener's
        // success text replaces the button label.
        assertEquals(listOf("e1"), asked)
        assertEquals("Added", holder.action(1).labelView.text.toString())
    }

    @Test
    fun reusedCardAsksForThePageItShows() {
        val asked = mutableListOf<String?>()
        ZohoLiveChat.ChatActions.register("addToCart")
        ZohoLiveChat.ChatActions.setActionListener(SalesIQActionListener { payload, listener -> asked.add(payload.id); listener.onSuccess("Added") })
        val holder = show(carousel) as DisplayCardHolder
        // Letting the main looper run for a second lets the smooth scroll to the second page
        // finish before the tap.
        holder.elementsRecycler.smoothScrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        holder.action(1).actionLayout.performClick()
        // The row is reused for the next carousel, which starts again on its first page.
        val next = Message(id = "d2", messageType = Message.MessageType.Text, meta = Message.Meta(displayCard = Message.Meta.DisplayCard(
            title = "Hats",
            elements = listOf(Message.Meta.DisplayCard.Element(id = "h1"), Message.Meta.DisplayCard.Element(id = "h2")),
            actions = mutableListOf(Message.Meta.DisplayCard.Action(type = "client_action", label = "Add", name = "add", clientActionName = "addToCart"))
        )))
        (list.adapter as app.chat.adapter.MessageTextBinder).updateMessages(listOf(next))
        // The same holder comes back, so the row was rebound with the new carousel rather than
        // created anew.
        assertSame(holder, relayout())
        holder.action(0).actionLayout.performClick()
        // The second id is the new carousel's first page, so a rebound card does not keep the old
        // page position.
        assertEquals(listOf("e2", "h1"), asked)
    }

    @Test
    fun hostActionWithoutAnswerTimesOut() {
        ZohoLiveChat.ChatActions.register("addToCart")
        ZohoLiveChat.ChatActions.setActionListener(SalesIQActionListener { _, _ -> })
        // The listener never answers. With 2000 as the timeout, idling three seconds below is
        // enough for it to expire.
        ZohoLiveChat.ChatActions.setTimeout(2000)
        val holder = show(carousel) as DisplayCardHolder
        holder.action(1).actionLayout.performClick()
        relayout()
        // While the answer is awaited, the action shows its progress view.
        assertEquals(View.VISIBLE, holder.action(1).progressView.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        relayout()
        // Once the timeout passes, the label shows the timeout string.
        assertEquals(activity.getString(R.string.siq_action_timeout), holder.action(1).labelView.text.toString())
    }
    @Test
    fun infoCardOpensAnArticleFromItsLinks() {
        val article = com.google.gson.internal.LinkedTreeMap<String, Any>().apply { put("a9", "Shipping times") }
        val card = Message.Meta.DisplayCard(description = "Read more", articles = listOf(article))
        val holder = show(Message(id = "i1", messageType = Message.MessageType.Text, content = "Delivery", meta = Message.Meta(displayCard = card))) as DisplayCardViewHolder3
        assertEquals("Read more", holder.descriptionText.text.toString())
        // A card with no actions hides its actions container.
        assertEquals(View.GONE, holder.actionsContainer.visibility)
        // The map's key is sent as article_id, and its value is shown as the link's title.
        val link = holder.articlesList.findViewHolderForAdapterPosition(0) as DisplayCardViewHolder3.ArticleAdapter.ArticleViewHolder
        assertEquals("Shipping times", link.articleTitle.text.toString())
        link.articleContainer.performClick()
        assertEquals("a9", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("article_id"))
    }
    @Test
    fun carouselPageActionOpensItsLinkAndAsksTheHostApp() {
        val asked = mutableListOf<String?>()
        ZohoLiveChat.ChatActions.register("addToCart")
        ZohoLiveChat.ChatActions.setActionListener(SalesIQActionListener { payload, listener -> asked.add(payload.id); listener.onSuccess("Added") })
        val page = Message.Meta.DisplayCard.Element(id = "e1", title = "Boots", actions = mutableListOf(
            Message.Meta.DisplayCard.Action(type = "url", label = "Shop", link = "https://example.com/boots"),
            Message.Meta.DisplayCard.Action(type = "client_action", label = "Add", name = "add", clientActionName = "addToCart")))
        // Here the actions belong to the page itself, in the page's own actions list.
        val holder = show(Message(id = "c1", messageType = Message.MessageType.Text, meta = Message.Meta(displayCard = Message.Meta.DisplayCard(elements = listOf(page))))) as DisplayCardViewHolder
        // These lambdas look the holders up again on each use, so checks after relayout read the
        // rows bound then.
        val element = { holder.recyclerView.findViewHolderForAdapterPosition(0) as DisplayCardViewHolder.ElementAdapter.ElementViewHolder }
        val action = { i: Int -> element().actionsList.findViewHolderForAdapterPosition(i) as DisplayCardViewHolder.ActionAdapter.ActionViewHolder }
        assertEquals("Boots", element().title.text.toString())
        action(0).container.performClick()
        assertEquals("https://example.com/boots", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        action(1).container.performClick()
        relayout()
        // As with card-level actions, the page's id is sent and the success text becomes the
        // label.
        assertEquals(listOf("e1"), asked)
        assertEquals("Added", action(1).label.text.toString())
    }
}
