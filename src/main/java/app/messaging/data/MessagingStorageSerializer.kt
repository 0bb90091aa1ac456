package app.messaging.data

import app.messaging.storage.Serializer
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * The messaging storage's serializer, over Gson; text that does not parse reads as a missing value.
 */
class MessagingStorageSerializer(private val gson: Gson = Gson()) : Serializer {
    override fun <T> fromJson(source: String, type: Class<T>): T? = try {
        gson.fromJson(source, type)
    } catch (e: JsonParseException) {
        null
    }

    override fun <T> toJson(data: T, type: Class<T>): String = gson.toJson(data, type)
}
