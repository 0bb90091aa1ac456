package com.zoho.livechat.android.modules.common.data.remote.responses

import app.network.JsonHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import retrofit2.Response

/** A server answer: success with its data, or the error the server gave. */
class SalesIQResponse<T>(
    val isSuccess: Boolean,
    val data: T? = null,
    val error: Error? = null,
    /** Whether the server holds more of a paged list than it sent. */
    val moreDataAvailable: Boolean = false,
    val headers: Map<String, String>? = null
) {
    /** The same answer carrying other data. */
    fun <R> copy(data: R?): SalesIQResponse<R?> = SalesIQResponse(isSuccess, data, error, moreDataAvailable, headers)

    class Error(val errorResponse: ErrorResponse? = null) {
        val code: Int?
            get() = errorResponse?.error?.code
        val message: String?
            get() = errorResponse?.error?.message

        class ErrorResponse(val error: Error?) {
            class Error(val code: Int?, val message: String?)
        }
    }

    companion object {
        /**
         * Reads a `{"success":…, "data":…, "error":{"code","message"}}` answer; [type] is the
         * data's class (null keeps no data).
         */
        fun <T> from(response: Response<JsonObject>, gson: Gson, type: Class<T>?): SalesIQResponse<T> {
            val body = response.body() ?: response.errorBody()?.string()?.let { runCatching { gson.fromJson(it, JsonObject::class.java) }.getOrNull() }
            if (response.isSuccessful && body != null && !JsonHelper.saysFailure(body)) {
                val data = body.get("data")?.takeIf { type != null && !it.isJsonNull }?.let { gson.fromJson(it, type) }
                return SalesIQResponse(
                    true,
                    data,
                    moreDataAvailable = body.get("more_data_available")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
                    headers = response.headers().toMultimap().mapValues { it.value.joinToString(",") }
                )
            }
            val error = body?.getAsJsonObject("error")
            return SalesIQResponse(
                false,
                error = Error(
                    Error.ErrorResponse(
                        Error.ErrorResponse.Error(
                            error?.get("code")?.asInt ?: response.code(),
                            error?.get("message")?.asString ?: response.message()
                        )
                    )
                )
            )
        }

        /** The answer for a request that did not reach the server. */
        fun <T> failed(throwable: Throwable): SalesIQResponse<T> =
            SalesIQResponse(false, error = Error(Error.ErrorResponse(Error.ErrorResponse.Error(-1, throwable.message))))
    }
}

fun <T> SalesIQResponse<T>.toResult(): SalesIQResult<T> =
    if (isSuccess) SalesIQResult.success(data) else SalesIQResult.error(SalesIQResult.Error(error?.message, error?.code))
