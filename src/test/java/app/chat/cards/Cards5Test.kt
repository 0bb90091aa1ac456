/*
 * Checks a video-type display card that carries link info. Bound through the shared list host, it
 * should become a CardMessageViewHolder that shows the message text, the preview title and the
 * provider name, with the title and provider containers visible. Clicking the image is expected to
 * start a view intent for the card's url.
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat list shows a link (video) preview: its text, the page's title and its site; a tap opens the link. */
@RunWith(RobolectricTestRunner::class)
class Cards5Test : ListHost() {
    @Test
    fun linkPreviewShowsTitleAndSiteAndOpensTheLink() {
        // The card carries no actions, which is why the actions container is expected to be gone.
        // providerUrl is given, but only the provider name is checked.
        val card = DisplayCard(type = Message.MessageType.Video, url = "https://video.example.com/watch?v=7",
            linkInfo = DisplayCard.LinkInfo(title = "Unboxing the new phone", providerName = "ExampleTube", providerUrl = "https://video.example.com"))
        val message = Message(id = "v1", messageType = Message.MessageType.Text, content = "Have a look", meta = Message.Meta(displayCard = card))

        val holder = show(message) as CardMessageViewHolder
        assertEquals("Have a look", holder.messageTextView.text.toString())
        assertEquals("Unboxing the new phone", holder.titleView.text.toString())
        assertEquals(View.VISIBLE, holder.titleContainer.visibility)
        assertEquals("ExampleTube", holder.providerNameView.text.toString())
        assertEquals(View.VISIBLE, holder.providerContainer.visibility)
        assertEquals(View.GONE, holder.actionsContainer.visibility)

        holder.imageView.performClick()
        // The intent is read from the application's shadow, not from the activity's.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://video.example.com/watch?v=7", opened.dataString)
    }
}
