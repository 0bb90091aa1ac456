/*
 * Fetches a [CommonRequest]'s path as a GET against the shared Retrofit base URL on the IO
 * dispatcher, and turns the JSON answer into a Result. One instance is shared through getInstance,
 * which creates it lazily under a lock.
 */
package commonrepository

import app.network.JsonHelper
import app.result.Result
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import requests.CommonRequest

/** Fetches what a [CommonRequest] names from the chat server. */
class CommonRepository private constructor() {

    /**
     * The `data` of the server's answer; a refused request fails with the server's error message
     * and code, and a null request fails without a call.
     */
    suspend fun fetch(request: CommonRequest?): Result = withContext(Dispatchers.IO) {
        if (request == null) return@withContext Result.failure(Result.Failure("No request to fetch"))
        runCatching {
            val retrofit = JsonHelper.getRetrofit()
            // resolve gives null for a path that cannot form a URL; the throw lands in getOrElse
            // and becomes a failed Result.
            val url = retrofit.baseUrl().resolve(request.path) ?: throw IllegalArgumentException("Not a server path: ${request.path}")
            val call = retrofit.callFactory().newCall(Request.Builder().url(url).build())
            call.execute().use { response ->
                val body = response.body?.string()?.let { JsonHelper.getGson().fromJson(it, JsonObject::class.java) }
                // A 2xx answer whose body JsonHelper reads as a failure still takes the error
                // branch.
                if (response.isSuccessful && !JsonHelper.saysFailure(body)) {
                    Result.success(body?.get("data"))
                } else {
                    val error = body?.getAsJsonObject("error")
                    // Without an error object in the body, the HTTP status message and code are
                    // used instead.
                    Result.failure(Result.Failure(error?.get("message")?.asString ?: response.message, error?.get("code")?.asInt ?: response.code))
                }
            }
        }.getOrElse { Result.fromThrowable(it) }
    }

    companion object {
        /**
         * Volatile so the unlocked first read sees a fully set instance; the second check inside
         * synchronized prevents a second instance.
         */
        @Volatile
        private var instance: CommonRepository? = null

        @JvmStatic
        fun getInstance(): CommonRepository =
            instance ?: synchronized(this) { instance ?: CommonRepository().also { instance = it } }
    }
}
