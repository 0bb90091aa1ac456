package app.util

import com.google.gson.Gson
import java.text.DateFormat
import java.util.Date

fun Any?.isNotNull(): Boolean = this != null

fun String?.isNotNullAndEmpty(): Boolean = !isNullOrEmpty()

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** A name a person can be shown by: some letter in it. */
fun String?.isValidName(): Boolean = this?.any { it.isLetter() } == true

fun Int?.orDefault(default: Int): Int = this ?: default

fun <T> Gson.parseJson(json: String?, type: Class<T>): T? = json?.let { runCatching { fromJson(it, type) }.getOrNull() }

/** The time of day of the epoch milliseconds, as the device shows times. */
fun Long.toFormattedTime(): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(this))
