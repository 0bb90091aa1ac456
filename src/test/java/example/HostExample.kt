/*
 * Runs the component end to end against ChatServer and prints what the chat screen shows. The
 * visitor is registered with a JWT signed with the server's own secret. The test waits for the
 * authentication callback, then builds ChatActivity with Robolectric and prints every visible text
 * in view-tree order.
 */
package example

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.models.AuthenticationType
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ui.activities.ChatActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ChatServer
import start.Host

/**
 * The host app's part: start the component against the server stand-in, open the chat screen and
 * print what it shows. Run: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        val server = ChatServer("host-secret")
        Host.start(server)
        // The token is signed with "host-secret", the same secret the server was created with.
        val auth = SalesIQJWTAuth(Host.jwt("host-visitor", "host-secret"))
        val signedIn = CountDownLatch(1)
        ZohoLiveChat.Visitor.authenticate(auth, AuthenticationType.Register) { println("Visitor authenticated: " + it.isSuccess); signedIn.countDown() }
        // Waits up to ten seconds for the callback; the screen is built whether or not it arrived.
        signedIn.await(10, TimeUnit.SECONDS)

        val chat = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        println("Chat screen shows:")
        texts(chat.window.decorView).forEach { println("  $it") }
        server.stop()
    }

    /**
     * A depth-first walk in child-index order; a view that is not VISIBLE (INVISIBLE or GONE)
     * contributes nothing, and neither does its subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
