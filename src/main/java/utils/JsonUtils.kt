package utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

/**
 * JSON helpers that give null instead of throwing when a value is missing or of another kind.
 */
fun JsonElement.asJsonObjectOrNull(): JsonObject? =
    if (isJsonObject) asJsonObject else null

fun JsonElement.asStringOrNull(): String? =
    if (isJsonPrimitive) asString else null

fun JsonElement.asIntOrNull(): Int? =
    if (isJsonPrimitive) runCatching { asInt }.getOrNull() else null

/** The JSON object a text holds; null for null, blank or unparsable text, or another JSON kind. */
fun String?.toJsonObjectOrNull(): JsonObject? =
    if (isNullOrBlank()) null
    else try {
        JsonParser.parseString(this).asJsonObjectOrNull()
    } catch (e: JsonParseException) {
        null
    }

/** The object a JSON text holds; null for null or unparsable text. */
fun <T> Gson.deSerialise(json: String?, type: Class<T>): T? =
    if (json == null) null
    else try {
        fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }

fun longOrZero(value: Long?): Long = value ?: 0L

fun intOrZero(value: Int?): Int = value ?: 0
