package conversations.cache

import com.squareup.moshi.Moshi
import app.messaging.storage.Serializer

/**
 * A [Serializer] that uses Moshi.
 */
internal class MoshiSerializer(private val moshi: Moshi) : Serializer {

    /**
     * Builds an object out of json string. Here we just call fromJson from Moshi instance.
     *
     * @param source the json string
     * @param type the type of the object to be built
     * @return the object
     */
    override fun <T> fromJson(source: String, type: Class<T>): T? {
        // Malformed or mismatched JSON yields null instead of throwing, so callers treat it like a
        // missing entry.
        return try {
            moshi.adapter(type).fromJson(source)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Converts an object to json. Here we just call toJson from Moshi instance.
     * @param data the object
     * @return the json string
     */
    override fun <T> toJson(data: T, type: Class<T>): String {
        // Unlike fromJson, this does not catch, so a serialization failure propagates to the
        // caller.
        return moshi.adapter(type).toJson(data)
    }
}
