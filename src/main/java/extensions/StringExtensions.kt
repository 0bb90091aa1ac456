package extensions

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The JSON object the text holds, null when it holds none. */
fun String?.toJsonObject(): JsonObject? =
    this?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }?.takeIf { it.isJsonObject }?.asJsonObject

/** The number the text holds, 0 when it holds none. */
fun String?.toLongSafely(): Long = this?.trim()?.toLongOrNull() ?: 0L
