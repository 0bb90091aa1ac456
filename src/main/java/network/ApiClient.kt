package network

import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain connections to the server, for the calls made without Retrofit.
 */
object ApiClient {
    private const val TIMEOUT_MILLIS = 30_000

    @JvmStatic
    fun openConnection(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MILLIS
            readTimeout = TIMEOUT_MILLIS
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
}
