package app.network

import app.attachments.AttachmentModels
import app.repository.SettingsRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The JSON and HTTP helpers shared by the API calls; the server's base URL is a setting.
 */
object JsonHelper {
    private val sharedGson: Gson by lazy { Gson() }
    private var retrofit: Retrofit? = null

    @JvmStatic
    fun getGson(): Gson = sharedGson

    /**
     * The shared Retrofit instance, built again when the base URL setting has changed.
     */
    @JvmStatic
    @Synchronized
    fun getRetrofit(): Retrofit {
        val baseUrl = SettingsRepository.getInstance().baseUrl
        return retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(sharedGson))
                .build()
                .also { retrofit = it }
    }

    /** Whether an answer's body says `"success": false`, whatever the HTTP status. */
    fun saysFailure(body: JsonObject?): Boolean = body?.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean == false

    /**
     * The full URL of a server path, its `%n$s` parts filled from [args].
     */
    @JvmStatic
    fun formatUrl(path: String, vararg args: Any?): String =
        SettingsRepository.getInstance().baseUrl + String.format(path, *args)

    /** A request to the server path [path], its `%n$s` parts filled from [args]. */
    @JvmStatic
    fun createRequest(path: String, vararg args: Any?): AttachmentModels.Request = AttachmentModels.Request(formatUrl(path, *args))
}
