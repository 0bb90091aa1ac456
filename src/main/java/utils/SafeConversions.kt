package utils

fun Any?.isNull(): Boolean = this == null

/** The number the text holds, 0 when it holds none. */
fun String?.toSafeInt(): Int = this?.trim()?.toIntOrNull() ?: 0
