/*
 * Asks the server about operator availability for several service types in one GET, their values
 * joined by commas, and stores each returned boolean in ChatPreferences. The work runs on the IO
 * dispatcher, and a failed request is logged and leaves stored flags unchanged. getInstance keeps
 * one repository, replacing it only when a different Application is passed.
 */
package app.availability

import android.app.Application
import app.network.JsonHelper
import app.preferences.ChatPreferences
import app.services.ServiceType
import com.google.gson.JsonObject
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Whether operators are online for each service, asked from the server and kept in
 * ChatPreferences as `is_<service>_operators_online`.
 */
class OperatorAvailabilityRepository private constructor(private val application: Application) {
    interface AvailabilityApi {
        @GET("visitor/v2/{screen}/availability")
        suspend fun getAvailability(@Path("screen") screen: String, @Query("services") services: String): Response<JsonObject>
    }

    suspend fun fetchAvailability(serviceTypes: List<ServiceType>) {
        // Nothing is requested when no service is given, and the next return covers a missing
        // screen name.
        if (serviceTypes.isEmpty()) return
        val preferences = ChatPreferences.getInstance(application)
        val screenName = preferences.getScreenName() ?: return
        withContext(Dispatchers.IO) {
            // runCatching covers building the API and making the call. A non-2xx reply has a null
            // body in Retrofit and is skipped without logging.
            runCatching {
                // A service that the data object does not name keeps its earlier flag. For
                // example, asking for two services and getting one value back updates only that
                // one.
                JsonHelper.getRetrofit().create(AvailabilityApi::class.java)
                    .getAvailability(screenName, serviceTypes.joinToString(",") { it.value })
            }.onFailure { LiveChatUtil.log(it) }.getOrNull()?.body()?.getAsJsonObject("data")?.let { data ->
                serviceTypes.forEach { type ->
                    data.get(type.value)?.let { preferences.putBoolean("is_${type.value}_operators_online", it.asBoolean) }
                }
            }
        }
    }

    companion object {
        private var instance: OperatorAvailabilityRepository? = null

        /**
         * Synchronized so concurrent callers get the same instance; passing another Application
         * object replaces it.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): OperatorAvailabilityRepository =
            instance?.takeIf { it.application === application } ?: OperatorAvailabilityRepository(application).also { instance = it }
    }
}
