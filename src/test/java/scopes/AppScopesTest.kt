/*
 * Checks that AppScopes.resetScopes cancels jobs running in the old ioScope and installs new,
 * active io and default scopes, while work launched in backgroundScope survives the reset.
 */
package scopes

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AppScopesTest {
    @Test
    fun resetCancelsOldWorkAndGivesFreshScopes() = runBlocking {
        val oldIo = AppScopes.ioScope
        val work = oldIo.launch { awaitCancellation() }
        val kept = AppScopes.backgroundScope.launch { awaitCancellation() }
        AppScopes.resetScopes()
        // join waits for the cancelled job to complete, so the isCancelled check below reads its
        // final state.
        work.join()
        assertTrue(work.isCancelled)
        assertNotSame(oldIo, AppScopes.ioScope)
        assertTrue(AppScopes.ioScope.isActive && AppScopes.defaultScope.isActive)
        assertTrue(kept.isActive)
        kept.cancel()
    }
}
