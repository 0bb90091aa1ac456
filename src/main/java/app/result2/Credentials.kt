package app.result2

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * What the screens need to reach the host's integration: its id and the server's base URL. It
 * travels between screens as a string.
 */
data class Credentials(
    val integrationId: String,
    val baseUrl: String,
) {
    companion object {
        private val gson = Gson()

        fun serialize(credentials: Credentials): String = gson.toJson(credentials)

        /** Null for text that holds no credentials. */
        fun deserialize(value: String?): Credentials? = try {
            value?.let { gson.fromJson(it, Credentials::class.java) }?.takeIf {
                @Suppress("SENSELESS_COMPARISON")
                it.integrationId != null && it.baseUrl != null
            }
        } catch (e: JsonParseException) {
            null
        }
    }
}
