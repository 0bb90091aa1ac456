package app.usecase

import app.api.ApiProvider
import app.models.AuthenticationType
import app.models.SalesIQAuth
import app.network.JsonHelper
import app.repository.SettingsRepository
import app.result.Result
import app.settings.ChannelSettings
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the visitor's auth to the server; an accepted auth is stored with the user id the server
 * gives, a refused one fails with the server's error code and message.
 */
class AuthenticateUseCase(private val settings: SettingsRepository) {
    suspend operator fun invoke(auth: SalesIQAuth, type: AuthenticationType): Result = withContext(Dispatchers.IO) {
        runCatching {
            val body = JsonObject().apply {
                addProperty("token", auth.token)
                addProperty("type", type.value)
            }
            ApiProvider.getApiService().authenticate(settings.screenName, body).execute()
        }.fold(
            onSuccess = { response ->
                val data = response.body()?.getAsJsonObject("data")
                if (response.isSuccessful && data != null) {
                    settings.saveAuth(auth, data.get("user_id")?.asString)
                    ChannelSettings.sync() // the visitor's session starts with the channel's settings
                    Result.success(Unit)
                } else {
                    val error = response.errorBody()?.string()
                        ?.let { runCatching { JsonHelper.getGson().fromJson(it, JsonObject::class.java)?.getAsJsonObject("error") }.getOrNull() }
                    Result.failure(
                        Result.Failure(
                            message = error?.get("message")?.asString ?: response.message(),
                            code = error?.get("code")?.asInt ?: response.code()
                        )
                    )
                }
            },
            onFailure = { Result.fromThrowable(it) }
        )
    }
}
