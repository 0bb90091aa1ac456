/*
 * Sends a logout request for the stored user id on the IO dispatcher and turns the outcome into a
 * Result. It succeeds when no user id is stored or the server accepts. It fails with the HTTP
 * status message and code when the server refuses, and through Result.fromThrowable when the call
 * throws.
 */
package app.usecase

import app.api.ApiProvider
import app.repository.SettingsRepository
import app.result.Result
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ends the signed-in visitor's session on the server; with no visitor signed in there is nothing
 * to end.
 */
class HttpRequestUseCase(private val settings: SettingsRepository) {
    suspend operator fun invoke(): Result = withContext(Dispatchers.IO) {
        // A null user id returns success at once, and no request is made.
        val userId = settings.userId ?: return@withContext Result.success(Unit)
        runCatching {
            val body = JsonObject().apply { addProperty("user_id", userId) }
            // execute() blocks until the reply arrives, which is why the whole call runs inside
            // withContext(Dispatchers.IO).
            ApiProvider.getApiService().logout(settings.screenName, body).execute()
        }.fold(
            onSuccess = { response ->
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // Unlike AuthenticateUseCase, the error body is not read here, so the failure
                    // carries only the HTTP status text and code.
                    Result.failure(Result.Failure(response.message(), response.code()))
                }
            },
            onFailure = { Result.fromThrowable(it) }
        )
    }
}
