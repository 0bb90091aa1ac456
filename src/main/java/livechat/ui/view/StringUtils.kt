package livechat.ui.view

import android.content.Context
import java.io.InputStream
import java.io.OutputStream
import org.json.JSONObject

/** Null and empty checks on values of any kind, and safe number reads. */
object StringUtils {
    /** Null, or an empty text, collection or map. */
    fun isEmptyValue(value: Any?): Boolean = when (value) {
        null -> true
        is CharSequence -> value.isEmpty()
        is Collection<*> -> value.isEmpty()
        is Map<*, *> -> value.isEmpty()
        else -> false
    }

    fun isNotNull(value: Any?): Boolean = value != null

    fun isNull(value: Any?): Boolean = value == null

    fun isNotNullOrEmpty(value: Any?): Boolean = !isEmptyValue(value)

    /** The number the text holds, 0 when it holds none. */
    fun toLong(value: Any?): Long = value?.toString()?.toLongOrNull() ?: 0L

    fun isTrue(value: Boolean?): Boolean = value == true

    fun isGreater(value: Long?, than: Long): Boolean = value != null && value > than

    /** Writes the map as a JSON object (lists become arrays) to the request body and closes it. */
    @JvmStatic
    fun writeMap(stream: OutputStream, map: Map<*, *>) =
        stream.use { it.write(JSONObject(map).toString().toByteArray()) }

    /** The stream's text, read to its end and closed; "" for no stream. */
    @JvmStatic
    fun readStream(stream: InputStream?): String =
        stream?.bufferedReader()?.use { it.readText() }.orEmpty()

    /** A value that is there: not null, and not an empty text, collection or map. */
    @JvmStatic
    fun isValid(value: Any?): Boolean = isNotNullOrEmpty(value)

    @JvmStatic
    fun isNotEmpty(value: Any?): Boolean = isNotNullOrEmpty(value)
    /** The value as an Int (a number, or text holding one); 0 for null or anything else. */
    @JvmStatic
    fun toIntOrZero(value: Any?): Int = when (value) {
        null -> 0
        is Number -> value.toInt()
        else -> value.toString().trim().toIntOrNull() ?: 0
    }

    @JvmStatic
    fun isGreaterThan(value: Int?, than: Int): Boolean = value != null && value > than

    @JvmStatic
    fun orZero(value: Long?): Long = value ?: 0L
    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0

    /** The screen is at least 600dp wide at its narrowest. */
    @JvmStatic
    fun isTablet(context: Context?): Boolean = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
    @JvmStatic
    fun orFalse(value: Boolean?): Boolean = value ?: false

    /** An attender's name as the chat shows it: trimmed, with runs of spaces made one; null stays null. */
    @JvmStatic
    fun formatAttenderName(name: String?): String? = name?.trim()?.replace(Regex("\\s+"), " ")
}
