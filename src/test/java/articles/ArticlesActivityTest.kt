/*
 * Opens the article screen with an article_id extra against a ChatServer holding one article. It
 * checks the title and plain content for a known id and the failure text for an unknown one.
 * open() keeps idling while the status view shows the loading text. Every screen opened is kept,
 * so stop() can tear it down before stopping the server.
 */
package articles

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ui.activities.ArticlesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.ChatServer
import start.Host

@RunWith(RobolectricTestRunner::class)
class ArticlesActivityTest {
    private val server = ChatServer("articles-secret")
    /**
     * Controllers of the opened screens, torn down in stop().
     */
    private val screens = mutableListOf<ActivityController<ArticlesActivity>>()

    @Before
    fun start() {
        Host.start(server)
        // Uses ArticlesTest's JSON builder, so both tests give the server the same article shape.
        server.articles().putArticle(ArticlesTest.article("a1", "Paying online", "c1", 3, "<p>Pay with a card.</p>"))
    }

    @After
    fun stop() {
        screens.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    @Test
    fun opensAnArticleById() {
        val screen = open("a1")
        assertEquals("Paying online", screen.findViewById<TextView>(R.id.article_screen_title).text.toString())
        // The content is stored as HTML and checked as its shown text, trimmed.
        assertEquals("Pay with a card.", screen.findViewById<TextView>(R.id.article_screen_content).text.toString().trim())
    }

    @Test
    fun unknownArticleShowsThatItCouldNotBeLoaded() {
        val screen = open("a9")
        assertEquals(screen.getString(R.string.article_load_failed), screen.findViewById<TextView>(R.id.article_screen_status).text.toString())
    }

    /** Opens the screen as a message card does and waits until it has shown the fetch's outcome. */
    private fun open(articleId: String): ArticlesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArticlesActivity::class.java).putExtra("article_id", articleId)
        val screen = Robolectric.buildActivity(ArticlesActivity::class.java, intent).setup().also { screens += it }.get()
        val status = screen.findViewById<TextView>(R.id.article_screen_status)
        val deadline = System.currentTimeMillis() + 60_000
        // The loop ends when the status is hidden, when its text changes, or after 60 seconds. A
        // timeout then shows up as a wrong text in the assertions.
        while (status.visibility == View.VISIBLE && status.text == screen.getString(R.string.article_loading) &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return screen
    }
}
