package app.chat.flow

import app.network.JsonHelper
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import retrofit2.Response

/**
 * Makes a server call and reads the `data` of its answer; a refused call fails with the server's
 * error code and message.
 */
internal fun <T> callServer(call: () -> Response<JsonObject>, read: (JsonObject?) -> T): SalesIQResult<T> =
    runCatching {
        val response = call()
        if (response.isSuccessful && !JsonHelper.saysFailure(response.body())) {
            val data = response.body()?.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            SalesIQResult.success(read(data))
        } else {
            val error = (response.body() ?: response.errorBody()?.string()
                ?.let { JsonHelper.getGson().fromJson(it, JsonObject::class.java) })
                ?.getAsJsonObject("error")
            SalesIQResult.error<T>(
                SalesIQResult.Error(
                    error?.get("message")?.asString ?: response.message(),
                    error?.get("code")?.asInt ?: response.code()
                )
            )
        }
    }.getOrElse { SalesIQResult.fromThrowable(it) }
