/*
 * Tests visitor sign-in and clearing against a local ChatServer, going through the public facade
 * and through AuthManager directly. Each test restarts the host with a server whose secret,
 * "auth-secret", must match the one Host.jwt signs with, so any other secret gives a token the
 * server refuses. Each callback API is waited on with a CountDownLatch for up to 60 s. The test
 * then compares the stored auth, the user id, the session flag and the server's visitor map.
 */
package start

import app.auth.AuthManager
import app.models.AuthenticationType
import com.google.gson.JsonParser
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import response.OperationResult
import response.ResourceError
import server.ChatServer

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val server = ChatServer("auth-secret")

    @Before
    fun startServer() {
        Host.start(server)
    }

    @After
    fun stopServer() = server.stop()

    /** Signs [visitor] in as the host app does, through the facade; the outcome it hears. */
    private fun signIn(visitor: String): OperationResult? {
        val done = CountDownLatch(1)
        // Written on the callback's thread and read after await; countDown and await make the
        // write visible to the test thread.
        var result: OperationResult? = null
        ZohoLiveChat.Visitor.authenticate(SalesIQJWTAuth(Host.jwt(visitor, "auth-secret")), AuthenticationType.Register) { result = it; done.countDown() }
        // Fails the test if the callback never arrives within 60 s, instead of returning a null
        // result.
        assertTrue(done.await(60, TimeUnit.SECONDS))
        return result
    }

    /** Clears the visitor as the host app does, through the facade; the outcome it hears. */
    private fun clear(): OperationResult? {
        val done = CountDownLatch(1)
        var result: OperationResult? = null
        ZohoLiveChat.Visitor.clearData { result = it; done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun visitorSignsInWithJwtThroughTheFacade() {
        val token = Host.jwt("visitor-1", "auth-secret")
        assertTrue(signIn("visitor-1")!!.isSuccess)

        assertEquals(token, AuthManager.getSalesIQAuth()?.token)
        assertEquals("visitor-1", AuthManager.getUserId())
        assertTrue(AuthManager.isSessionFlagSet)
        // The server's visitor map pairs each registered visitor with the token it was given.
        assertEquals(token, server.visitors()["visitor-1"])
    }

    @Test
    fun refusedJwtFailsWithTheServersError() {
        val done = CountDownLatch(1)
        var error: ResourceError.Generic? = null
        // Signed with a secret other than the server's, so the signature check fails, which yields
        // the 401 and message asserted below.
        val forged = SalesIQJWTAuth(Host.jwt("visitor-2", "another-secret"))
        AuthManager.authenticate(forged, AuthenticationType.Login, null) { error = it; done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))

        assertEquals(401, error?.code)
        assertEquals("The token is not valid", error?.message)
        assertNull(AuthManager.getSalesIQAuth())
        assertTrue(server.visitors().isEmpty())
    }

    @Test
    fun clearVisitorDataEndsTheSessionAndRemovesTheAuth() {
        val auth = SalesIQJWTAuth(Host.jwt("visitor-3", "auth-secret"))
        assertTrue(AuthManager.authenticateBlocking(auth, AuthenticationType.Register).isSuccess)

        val done = CountDownLatch(1)
        var result: OperationResult? = null
        AuthManager.clearVisitorDataAndNotify(false, auth) { result = it; done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))

        assertTrue(result!!.isSuccess)
        assertTrue(server.visitors().isEmpty())
        assertNull(AuthManager.getSalesIQAuth())
        assertEquals(false, AuthManager.getUserId())
        assertFalse(AuthManager.isSessionFlagSet)
    }

    @Test
    fun afterAClearTheNextVisitorStartsAfresh() {
        // Set before signing in, because sign-in fetches the channel's settings; the chat screen
        // needs an online department to open a conversation.
        server.settings.put("departments", JsonParser.parseString("""[{"id":"dep-1","name":"Sales","online":true}]"""))
        assertTrue(signIn("visitor-5")!!.isSuccess)
        val first = Robolectric.buildActivity(ChatActivity::class.java).setup()
        // The visitorid appears once the server has opened the conversation, so this waits for
        // that rather than a fixed time.
        first.get().send("Hello there") { first.get().chatFragment.chat?.visitorid != null }
        val chatId = first.get().chatFragment.chat!!.chid
        first.pause().stop().destroy()

        assertTrue(clear()!!.isSuccess)
        // Clearing the visitor removes the stored chat from local storage too.
        assertNull(LiveChatUtil.getChat(chatId))
        assertTrue(signIn("visitor-6")!!.isSuccess)
        val next = Robolectric.buildActivity(ChatActivity::class.java).setup()
        // Waits until the server holds two conversations: the first visitor's and this one.
        next.get().send("Hi") { server.conversations().conversations().size == 2 }
        // The new screen must not show the earlier visitor's message.
        assertFalse(next.get().shownTexts().contains("Hello there"))
        // The next visitor's chat is its own: opened under a new realtime visitor.
        assertEquals(2, server.conversations().conversations().values.map { it.get("visitor_id").asString }.distinct().size)
        next.pause().stop().destroy()
    }

    @Test
    fun refusedServerClearKeepsTheLocalVisitorData() {
        val auth = SalesIQJWTAuth(Host.jwt("visitor-4", "auth-secret"))
        assertTrue(AuthManager.authenticateBlocking(auth, AuthenticationType.Register).isSuccess)
        // Emptying the server's visitor map makes the server refuse the clear; the local auth and
        // session flag must then stay as they were.
        server.visitors().clear()

        val done = CountDownLatch(1)
        var result: OperationResult? = null
        AuthManager.clearVisitorDataAndNotify(false, auth) { result = it; done.countDown() }
        assertTrue(done.await(60, TimeUnit.SECONDS))

        assertFalse(result!!.isSuccess)
        assertEquals(auth.token, AuthManager.getSalesIQAuth()?.token)
        assertTrue(AuthManager.isSessionFlagSet)
    }
}
