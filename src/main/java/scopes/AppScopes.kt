package scopes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

object AppScopes {
    /* ---------------------------------------------------------------------
     *  Application-level scopes
     * --------------------------------------------------------------------*/
    var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        /**
         * The setter is private so only resetScopes can swap the instance; callers should read the
         * property each time instead of caching the scope.
         */
        private set
    var defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        private set

    /* ---------------------------------------------------------------------
    *  Long-running background job helpers
    * --------------------------------------------------------------------*/
    /**
     * A dedicated scope on the default dispatcher. It is not recreated by
     * [resetScopes].
     */
    val backgroundScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Cancels all in-flight jobs attached to the default and IO scopes and
     * creates fresh instances so later calls can safely schedule new work.
     *
     * [backgroundScope] is left untouched.
     */
    fun resetScopes() {
        // Each old scope is cancelled before its replacement is assigned, so jobs started on the
        // old instance stop and later launches go to the new one.
        ioScope.cancel()
        ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        defaultScope.cancel()
        defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    /**
     * Runs [block] on the IO dispatcher and returns its result.
     * */
    suspend fun <T> runOnIo(block: suspend () -> T): T = withContext(Dispatchers.IO) {
        // withContext suspends the caller until block finishes and rethrows any exception from it.
        block()
    }

    /**
     * Runs [block] on the default dispatcher and returns its result.
     * */
    suspend fun <T> runOnDefault(block: suspend () -> T): T = withContext(Dispatchers.Default) {
        block()
    }

    /** Common [Mutex] instances shared at the application level.
     */
    abstract class MutexHolder {
        /**
         * These locks live for the whole process and are shared by every caller; Mutex is not
         * reentrant, so taking the same lock twice in one coroutine suspends forever.
         */
        companion object {
            val readLock = Mutex()

            val writeLock = Mutex()

            val syncLock = Mutex()

            val cacheLock = Mutex()

            val flushLock = Mutex()
        }
    }

    /** The scope of application work that outlives its caller. */
    fun getScope(): CoroutineScope = ioScope

    /** Locks for work of one kind that must not overlap. */
    object Locks {
        /** Taken by every show and hide of the floating launcher. */
        val launcherMutex = Mutex()

        private val conversationMutex = Mutex()

        /** Held while conversation rows are written from a server response. */
        fun conversationMutex(): Mutex = conversationMutex
    }
}
