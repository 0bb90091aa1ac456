package livechat.ui.view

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

    // chat screen D
    @JvmStatic
    fun isGreaterThan(value: Int?, than: Int): Boolean = value != null && value > than
}
