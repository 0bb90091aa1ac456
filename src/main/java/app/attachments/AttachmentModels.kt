package app.attachments

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The server's file downloads: the request that fetches a message's file, and the file as the chat
 * list knows it.
 */
object AttachmentModels {

    /** A request for [url]; the parameters added go in its query, in the order added. */
    class Request(val url: String) {
        val params: MutableMap<String, String> = LinkedHashMap()

        /** A parameter without a value is left out. */
        fun addParam(name: String, value: String?) {
            if (value != null) params[name] = value
        }

        /** The full URL: [url] and its parameters, encoded. */
        fun toUrl(): String = if (params.isEmpty()) url else url + "?" + params.entries.joinToString("&") {
            URLEncoder.encode(it.key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(it.value, StandardCharsets.UTF_8)
        }

        override fun toString(): String = toUrl()
    }

    /**
     * A message's file, fetched with [request]. Its text is the same for every row that shows the
     * same file, so it keys the file's download and playback.
     */
    data class Attachment(val request: Request) {
        override fun toString(): String = "Attachment(${request.toUrl()})"
    }
}
