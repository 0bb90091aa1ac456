package start

import app.auth.AuthManager
import app.models.AuthenticationType
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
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

    @Test
    fun visitorAuthenticatesWithJwt() {
        val token = Host.jwt("visitor-1", "auth-secret")
        val done = CountDownLatch(1)
        AuthManager.authenticate(SalesIQJWTAuth(token), AuthenticationType.Register, { done.countDown() }, null)
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertEquals(token, AuthManager.getSalesIQAuth()?.token)
        assertEquals("visitor-1", AuthManager.getUserId())
        assertTrue(AuthManager.isSessionFlagSet)
        assertEquals(token, server.visitors()["visitor-1"])
    }

    @Test
    fun refusedJwtFailsWithTheServersError() {
        val done = CountDownLatch(1)
        var error: ResourceError.Generic? = null
        val forged = SalesIQJWTAuth(Host.jwt("visitor-2", "another-secret"))
        AuthManager.authenticate(forged, AuthenticationType.Login, null) { error = it; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))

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
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertTrue(result!!.isSuccess)
        assertTrue(server.visitors().isEmpty())
        assertNull(AuthManager.getSalesIQAuth())
        assertEquals(false, AuthManager.getUserId())
        assertFalse(AuthManager.isSessionFlagSet)
    }

    @Test
    fun refusedServerClearKeepsTheLocalVisitorData() {
        val auth = SalesIQJWTAuth(Host.jwt("visitor-4", "auth-secret"))
        assertTrue(AuthManager.authenticateBlocking(auth, AuthenticationType.Register).isSuccess)
        server.visitors().clear()

        val done = CountDownLatch(1)
        var result: OperationResult? = null
        AuthManager.clearVisitorDataAndNotify(false, auth) { result = it; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))

        assertFalse(result!!.isSuccess)
        assertEquals(auth.token, AuthManager.getSalesIQAuth()?.token)
        assertTrue(AuthManager.isSessionFlagSet)
    }
}
