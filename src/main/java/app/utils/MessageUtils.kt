package app.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.security.MessageDigest
import java.text.DateFormat
import java.util.Date

fun isNotNull(value: Any?): Boolean = value != null

fun <T> Gson.deserialize(json: String?, type: Class<T>): T? = json?.let { runCatching { fromJson(it, type) }.getOrNull() }

fun <T> fromJsonSafely(gson: Gson, json: JsonElement, type: Class<T>): T? = runCatching { gson.fromJson(json, type) }.getOrNull()

/** The id a visitor's messages are sent under: taken from the name, "visitor" without one. */
fun getSenderId(name: String?): String = "visitor_" + (name?.trim()?.lowercase()?.replace(' ', '_')?.ifEmpty { null } ?: "visitor")

/** The text cut into its lines, as the message's plain text. */
fun splitMessageText(text: String): List<String> = text.split('\n')

/** The SHA-256 of the text, in hex: tells equal messages apart from changed ones. */
fun String.toMessageDigest(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** The date and time of the epoch milliseconds, as the device shows them. */
fun Long.toPrettyTime(): String = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(this))
