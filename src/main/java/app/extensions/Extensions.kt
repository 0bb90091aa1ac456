package app.extensions

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun Any?.isNull(): Boolean = this == null

fun Any?.isNotNull(): Boolean = this != null

fun String?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

fun Int.isGreaterThan(other: Int): Boolean = this > other

fun Long?.orZero(): Long = this ?: 0L

fun String?.toIntOrDefault(default: Int): Int = this?.toIntOrNull() ?: default

fun String?.toIntOrZero(): Int = toIntOrDefault(0)

fun String?.toLongOrZero(): Long = this?.toLongOrNull() ?: 0L

/** The element's text when it is a JSON primitive, else null. */
fun JsonElement?.stringOrNull(): String? = this?.takeIf { it.isJsonPrimitive }?.asString

fun JsonElement?.toJsonObjectOrNull(): JsonObject? = this?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonElement?.toJsonArrayOrNull(): JsonArray? = this?.takeIf { it.isJsonArray }?.asJsonArray

/** Parses [json] as [type]; null when it is null or not valid. */
fun <T> Gson.fromJsonOrNull(json: String?, type: Class<T>): T? =
    json?.let { runCatching { fromJson(it, type) }.getOrNull() }

fun Boolean?.orFalse(): Boolean = this ?: false

fun Int?.orZero(): Int = this ?: 0
