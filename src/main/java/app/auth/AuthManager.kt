/*
 * Exposes authentication state and actions as a singleton whose collaborators are built lazily,
 * each by a provider object that passes the shared SettingsRepository into its use case. Flag and
 * token getters call their use case synchronously and fall back to false or null when the result
 * has no value of the expected type. Authentication either runs on the IO scope and reports
 * through callbacks, or blocks the caller; both paths go through requestAuth. Clearing visitor
 * data runs an HTTP use case first, and only if it succeeds clears the chat SDK's visitor data,
 * then reports through a Result or a ResultListener.
 */
package app.auth

import app.listener.ResultListener
import app.manager.ApplicationManager
import app.models.AuthenticationType
import app.models.SalesIQAuth
import app.repository.SettingsRepository
import response.OperationResult
import response.ResourceError
import app.result.Result
import app.result.toResponse
import scopes.AppScopes
import app.usecase.AuthenticateUseCase
import app.usecase.CacheFlagUseCase
import app.usecase.ConfigUseCase
import app.usecase.HttpRequestUseCase
import app.usecase.LocalStoreUseCase
import app.usecase.SessionFlagUseCase
import app.usecase.StorageFlagUseCase
import app.usecase.TokenUseCase
import app.usecase.UserIdUseCase
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Auth manager
 */
internal object AuthManager {
    /**
     * Every lazy use case below takes this repository through its provider, so the first access to
     * any of them also resolves the SettingsRepository instance.
     */
    private val settings: SettingsRepository by lazy(SettingsProvider)
    private val apiClient: AuthenticateUseCase by lazy(ApiClientProvider)
    private val storage: StorageFlagUseCase by lazy(StorageProvider)
    private val cache: CacheFlagUseCase by lazy(CacheProvider)
    private val session: SessionFlagUseCase by lazy(SessionProvider)
    private val token: TokenUseCase by lazy(TokenProvider)
    private val user: UserIdUseCase by lazy(UserProvider)
    private val httpClient: HttpRequestUseCase by lazy(HttpProvider)
    private val localStore: LocalStoreUseCase by lazy(LocalStoreProvider)
    private val config: ConfigUseCase by lazy(ConfigProvider)

    /**
     * A missing or non-Boolean value reads as false instead of failing.
     */
    @JvmStatic
    val isStorageFlagSet get() = storage.invoke().getValueOrNull() as? Boolean ?: false

    val isCacheEnabled get() = cache.invoke().getValueOrNull() as? Boolean ?: false

    @JvmStatic
    val isSessionFlagSet get() = session.invoke().getValueOrNull() as? Boolean ?: false

    /**
     * Returns null when the token use case has no value or holds something other than a
     * SalesIQAuth.
     */
    @JvmStatic
    fun getSalesIQAuth(): SalesIQAuth? = token.invoke().getValueOrNull() as? SalesIQAuth

    /**
     * When the user-id use case has no value this returns the Boolean false rather than null, so
     * callers can receive either the stored value or false.
     */
    fun getUserId() = user.invoke().getValueOrNull() ?: false

    /**
     * Every coroutine this object launches runs in this shared scope from AppScopes.
     */
    fun getScope() = AppScopes.ioScope

    /**
     * Authenticate a valid request
     *
     * @param salesIQAuth auth request data
     * @param onSuccess success block
     * @param onFailure failure block
     */
    @JvmStatic
    fun authenticate(
        salesIQAuth: SalesIQAuth,
        authenticationType: AuthenticationType,
        onSuccess: (() -> Unit)?,
        onFailure: ((ResourceError.Generic) -> Unit)?,
    ) {
        // Returns at once; the callbacks run later inside this coroutine, not on the caller's
        // thread.
        getScope().launch {
            val result: Result = requestAuth(salesIQAuth,authenticationType)
            // The two checks test opposite isSuccess values, so exactly one callback path runs for
            // each result.
            result.takeIf {
                it.isSuccess
            }?.let {
                onSuccess?.invoke()
            }
            result.takeIf {
                !it.isSuccess
            }?.let {
                // A failure without a code is reported as -1.
                val error = it.getFailure() as Result.Failure
                onFailure?.invoke(ResourceError.Generic(error.code ?: -1, error.message))
            }
        }
    }

    /**
     * Both authenticate and authenticateBlocking go through here, so AuthenticateUseCase is the
     * single place that sends the auth request.
     */
    private suspend fun requestAuth(auth: SalesIQAuth, type: AuthenticationType): Result =
        apiClient.invoke(auth,type)

    /**
     * Blocking call to authenticate and return
     * the result.
     *
     * @param salesIQAuth auth request data
     */
    @JvmStatic
    fun authenticateBlocking(
        salesIQAuth: SalesIQAuth,
        authenticationType: AuthenticationType
    ): Result = runBlocking {
        // runBlocking holds the calling thread until the request finishes.
        requestAuth(salesIQAuth,authenticationType)
    }

    /**
     * Remove existing visitor related data
     *
     */
    suspend fun clearVisitorData(
        isSPDEnabled: Boolean = false,
        auth: SalesIQAuth? = null,
    ): Result = withContext(NonCancellable + Dispatchers.IO) {

        /**
         * clear all data related to old visitor
         *
         **/
        val httpResult = httpClient.invoke()
        // suspendCoroutine turns the callback-based SDK clear into a suspend call that resumes
        // only when the completion lambda runs; because withContext adds NonCancellable,
        // cancelling the caller does not abandon the clear partway.
        suspendCoroutine { continuation ->
            if (httpResult.isSuccess) {
                // Reached only after the HTTP step succeeds; isSPDEnabled is passed for both
                // Boolean parameters.
                ZohoLiveChat.clearDataForRegisterVisitor(
                    MobilistenInitProvider.a.e(),
                    isSPDEnabled,
                    isSPDEnabled,
                    auth,
                    null,
                ) {
                    // The flag is only ever reset here, never set; when isSPDEnabled is true,
                    // ApplicationManager.spdEnabled keeps its current value.
                    if (!isSPDEnabled) {
                        ApplicationManager.spdEnabled = false
                    }
                    // A completed SDK clear is always reported as success carrying true.
                    continuation.resume(Result.success(true))
                }
            } else {
                // The SDK clear is skipped and the HTTP result is returned through
                // withValue(false).
                continuation.resume(httpResult.withValue(false))
            }
        }
    }

    /**
     * Listener-based wrapper around clearVisitorData for Java callers, which do not get a returned
     * Result.
     */
    @JvmStatic
    fun clearVisitorDataAndNotify(
        isSPDEnabled: Boolean,
        auth: SalesIQAuth?,
        resultHandler: ResultListener?,
    ) {
        // NonCancellable detaches this job from the scope's cancellation, so once started the
        // clear runs to completion.
        getScope().launch(NonCancellable + Dispatchers.IO) {
            val result = clearVisitorData(isSPDEnabled,auth)
            // The listener is invoked through AppScopes.runOnDefault, after isSettingVisitorData
            // has been reset for both success and failure.
            result.toResponse().let { response ->
                AppScopes.runOnDefault {
                    /**
                     * Visitor data is no longer being set,
                     * so the flag is reset
                     */
                    ApplicationManager.isSettingVisitorData = false
                    val error = response.error
                    if (response.isSuccess) {
                        resultHandler?.onResult(OperationResult.success(Unit))
                    } else {
                        // A missing code becomes -1 and a missing message an empty string, so the
                        // listener always gets a complete Generic error.
                        val errorCode = error?.code ?: -1
                        val errorMessage = error?.message ?: ""
                        resultHandler?.onResult(OperationResult.failure(ResourceError.Generic(errorCode, errorMessage)))
                    }
                }
            }
        }
    }

    @JvmStatic
    fun removeAuthIfJwt(auth: SalesIQAuth?) {
        // Only JWT auth is passed to the local-store use case; any other type, or null, is
        // ignored.
        if (auth is SalesIQJWTAuth) {
            localStore.invoke(auth)
        }
    }

    /**
     * Each provider is an object implementing () -> T so it can be passed directly to lazy as its
     * initializer.
     */
    private object SettingsProvider : () -> SettingsRepository {
        override fun invoke(): SettingsRepository = SettingsRepository.getInstance()
    }

    private object ApiClientProvider : () -> AuthenticateUseCase {
        override fun invoke(): AuthenticateUseCase = AuthenticateUseCase(settings)
    }

    private object ConfigProvider : () -> ConfigUseCase {
        override fun invoke(): ConfigUseCase = ConfigUseCase(settings)
    }

    private object StorageProvider : () -> StorageFlagUseCase {
        override fun invoke(): StorageFlagUseCase = StorageFlagUseCase(settings)
    }

    private object CacheProvider : () -> CacheFlagUseCase {
        override fun invoke(): CacheFlagUseCase = CacheFlagUseCase(settings)
    }

    private object SessionProvider : () -> SessionFlagUseCase {
        override fun invoke(): SessionFlagUseCase = SessionFlagUseCase(settings)
    }

    private object TokenProvider : () -> TokenUseCase {
        override fun invoke(): TokenUseCase = TokenUseCase(settings)
    }

    private object UserProvider : () -> UserIdUseCase {
        override fun invoke(): UserIdUseCase = UserIdUseCase(settings)
    }

    private object HttpProvider : () -> HttpRequestUseCase {
        override fun invoke(): HttpRequestUseCase = HttpRequestUseCase(settings)
    }

    private object LocalStoreProvider : () -> LocalStoreUseCase {
        override fun invoke(): LocalStoreUseCase = LocalStoreUseCase(settings)
    }
}
